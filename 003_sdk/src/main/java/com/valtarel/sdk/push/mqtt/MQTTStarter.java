package com.valtarel.sdk.push.mqtt;

import android.app.Activity;
import android.content.Intent;

import com.valtarel.sdk.APMS;

/**
 * Starter class for MQTTService.
 * 
 * This activity starts the MQTTService from its own context, passing on the
 * "intentAction" extra, and then finishes.
 * 
 */
public class MQTTStarter extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        
        Intent i = new Intent(this, MQTTService.class);
        // Null if the extra is absent; it is passed on as is.
        String action = getIntent().getStringExtra( "intentAction" );
        i.putExtra( "intentAction", action );
        
        // Any failure here is ignored, so the service still starts.
        try {
        	APMS.setServiceStack(i);
        }catch(Exception e) { }

        startService( i );
        
        // Finishes at once so the activity never stays open.
        finish();
    }
}

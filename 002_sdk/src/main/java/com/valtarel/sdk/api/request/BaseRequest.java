/*
 * Shared base for the request classes. It gives each subclass the context, Prefs, the APMSDB
 * singleton and its own APIManager, so every instance creates and starts a separate Volley queue.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.db.APMSDB;

public class BaseRequest implements IAPMSConsts{
    protected Context mContext;
    protected Prefs mPrefs;
    protected APMSDB mDB;
    protected APIManager apiManager;

    protected boolean isComplete;

    public BaseRequest(final Context context) {
        super();

        mContext = context;
        apiManager = new APIManager(mContext);
        mPrefs = new Prefs(context);
        mDB = APMSDB.getInstance(context);
    }
}

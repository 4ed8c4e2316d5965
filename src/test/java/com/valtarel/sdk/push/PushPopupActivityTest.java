package com.valtarel.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarel.sdk.APMS;
import com.valtarel.sdk.APMSPopup;
import com.valtarel.sdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushPopupActivityTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /** Opens the popup with a text push, as PushReceiver.showPopup starts it. */
    private View open() {
        Intent intent = new Intent(context, PushPopupActivity.class)
                .putExtra("i", "m1").putExtra("notiTitle", "T").putExtra("notiMsg", "hello").putExtra("t", "T");
        Activity activity = Robolectric.buildActivity(PushPopupActivity.class, intent).setup().get();
        return activity.getWindow().getDecorView();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void committedSettingsAndTheMessageShowInTheDefaultLayout() {
        APMS.getInstance(context).setPopupSetting(true, "Notice");
        APMSPopup popup = APMS.getPopUpInstance();
        popup.setTopTitleName("Changed title");
        popup.setContentTextSize(30);
        popup.commit();

        View screen = open();

        assertNotNull(findText(screen, "Changed title"));
        TextView content = findText(screen, "hello");
        assertNotNull(content);
        float px30sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, context.getResources().getDisplayMetrics());
        assertEquals(px30sp, content.getTextSize(), 0.01f);
    }

    @Test
    public void xmlLayoutShowsTheMessageInItsTaggedTextView() {
        APMS.getInstance(context).setPopupSetting(false, "");
        APMSPopup popup = APMS.getPopUpInstance();
        popup.setLayoutXMLTextResId("apms_popup_text");
        popup.setXMLTextButtonType("Button");
        popup.setXMLTextButtonTagName("CloseButton");
        popup.setXmlAndDefaultFlag(true);
        popup.commit();

        View screen = open();

        TextView content = screen.findViewWithTag("ContentTextView");
        assertEquals("hello", content.getText().toString());
    }
}

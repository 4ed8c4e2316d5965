/*
 * Robolectric tests that start PushPopupActivity with push extras and then inspect its window's
 * view tree. Each test resets the SDK singletons and configures the popup through APMS and the
 * APMSPopup builder. The builder's commit has to run before the activity is built so the layout
 * picks the settings up. The open and push helpers build the extras the activity reads: id, title,
 * message, type and an optional rich body. findText walks the decor view looking for exact text,
 * and tests that send change broadcasts idle the main looper so the activity's receiver runs
 * before the assertions.
 */
package com.valtarel.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarel.sdk.APMS;
import com.valtarel.sdk.APMSPopup;
import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.common.util.APMSPopupUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushPopupActivityTest {

    /**
     * Application used for SDK calls, intents and broadcasts, set anew in setUp after the
     * singleton reset.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        // Popup settings are read through static getters, so resetting first keeps one test's
        // committed settings out of the next.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /** Opens the popup with a text push, as PushReceiver.showPopup starts it. */
    private View open() {
        // Type "T" selects the text popup, and "hello" is the content the default-layout tests
        // look for.
        Intent intent = new Intent(context, PushPopupActivity.class)
                .putExtra("i", "m1").putExtra("notiTitle", "T").putExtra("notiMsg", "hello").putExtra("t", "T");
        // setup() drives create, start, resume and visible, so the layout is inflated before the
        // decor view is returned.
        Activity activity = Robolectric.buildActivity(PushPopupActivity.class, intent).setup().get();
        return activity.getWindow().getDecorView();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the string, or
     * null; Buttons are TextViews, so a button label matches too.
     */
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
        // Turns the default popup on with a title; the builder edits below override parts of it
        // only once commit runs.
        APMS.getInstance(context).setPopupSetting(true, "Notice");
        APMSPopup popup = APMS.getPopUpInstance();
        popup.setTopTitleName("Changed title");
        popup.setContentTextSize(30);
        // The activity started after this reads the committed title and size, not the edits held
        // in the builder.
        popup.commit();

        View screen = open();

        assertNotNull(findText(screen, "Changed title"));
        TextView content = findText(screen, "hello");
        assertNotNull(content);
        // Text size is reported in pixels, so 30 sp is converted with the test display metrics: at
        // a scale of 1.0 that is 30 px, at 2.0 it would be 60 px.
        float px30sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, context.getResources().getDisplayMetrics());
        assertEquals(px30sp, content.getTextSize(), 0.01f);
    }

    @Test
    public void xmlLayoutShowsTheMessageInItsTaggedTextView() {
        // The default popup is off, so the XML flag below makes the activity inflate the custom
        // text layout.
        APMS.getInstance(context).setPopupSetting(false, "");
        APMSPopup popup = APMS.getPopUpInstance();
        // The layout is given by resource name, and the button type and tag tell the activity
        // which view in it closes the popup.
        popup.setLayoutXMLTextResId("apms_popup_text");
        popup.setXMLTextButtonType("Button");
        popup.setXMLTextButtonTagName("CloseButton");
        popup.setXmlAndDefaultFlag(true);
        popup.commit();

        View screen = open();

        // The activity puts the message into the view tagged ContentTextView in the custom layout,
        // so the lookup uses that same tag.
        TextView content = screen.findViewWithTag("ContentTextView");
        assertEquals("hello", content.getText().toString());
    }

    /**
     * Builds the change broadcast the open popup listens for; message holds a rich body and is
     * null for text pushes, and the same extras serve as a new intent.
     */
    private static Intent push(String id, String type, String notiMsg, String message) {
        return new Intent("receiver_popup_change").putExtra("i", id).putExtra("notiTitle", "T")
                .putExtra("notiMsg", notiMsg).putExtra("t", type).putExtra("message", message);
    }

    @Test
    public void changeBroadcastIsTakenFromThisAppOnly() throws Exception {
        APMS.getInstance(context).setPopupSetting(true, "Notice");
        View screen = open();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // A second installed package gives a real Context of another app, which sends the very
        // same action as this app.
        shadowOf(context.getPackageManager()).installPackage(other);
        Context otherApp = context.createPackageContext("com.example.other", 0);

        otherApp.sendBroadcast(push("x1", "T", "from other app", null));
        // Idling the main looper delivers the queued broadcast to the activity's receiver before
        // the view tree is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findText(screen, "from other app"));

        context.sendBroadcast(push("m2", "T", "from this app", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(screen, "from this app"));
    }

    @Test
    public void changeBroadcastOfTheOtherTypeLeavesTheTextPopupUp() {
        APMS.getInstance(context).setPopupSetting(true, "Notice");
        View screen = open();

        // A push of type "H" with an HTML body must not replace the text popup, so the first
        // message stays on screen.
        context.sendBroadcast(push("m2", "H", "html", "<p>rich</p>"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(findText(screen, "hello"));
    }

    @Test
    public void secondPushReplacesTheFirstAndItsDetailsCarryTheSecond() {
        APMS.getInstance(context).setPopupSetting(true, "Notice");
        Intent first = new Intent(context, PushPopupActivity.class)
                .putExtra("i", "m1").putExtra("notiTitle", "T").putExtra("notiMsg", "hello").putExtra("t", "T");
        // The controller is kept so that newIntent reaches this same running activity instead of
        // starting a new one.
        ActivityController<PushPopupActivity> controller = Robolectric.buildActivity(PushPopupActivity.class, first).setup();
        View screen = controller.get().getWindow().getDecorView();

        // putExtras copies only the extras of the change intent, not its action, so the activity
        // sees a plain second push.
        controller.newIntent(new Intent(context, PushPopupActivity.class).putExtras(push("m2", "T", "second", null)));
        // Clicks the details button found by its label; it has to act on the second push, not on
        // the first.
        findText(screen, "자세히 보기").performClick();

        assertNull(findText(screen, "hello"));
        assertNotNull(findText(screen, "second"));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Only the last recorded broadcast is checked, the one sent by the click, and it must
        // carry the second push's id.
        Intent details = sent.get(sent.size() - 1);
        assertEquals("m2", details.getStringExtra("i"));
    }

    /**
     * Records its name in a static field shared by all instances, so a test can tell whether the
     * text or the rich listener ran.
     */
    static class Clicks implements APMSPopupUtil.btnEventListener {
        static String last;
        private final String name;
        Clicks(String name) { this.name = name; }
        @Override public void onClick() { last = name; }
    }

    @Test
    public void xmlRichPopupButtonRunsTheRichListener() {
        APMS.getInstance(context).setPopupSetting(false, "");
        APMSPopup popup = APMS.getPopUpInstance();
        popup.setLayoutXMLRichResId("apms_popup_rich");
        popup.setXMLRichButtonType("Button");
        popup.setXMLRichButtonTagName("CloseButton");
        popup.setTextBottomBtnClickListener(new Clicks("text"));
        popup.setRichBottomBtnClickListener(new Clicks("rich"));
        popup.setXmlAndDefaultFlag(true);
        popup.commit();
        // Type "L" with a link opens the rich layout, so the tagged button there must run the rich
        // listener and not the text one.
        Intent intent = new Intent(context, PushPopupActivity.class).putExtras(push("m1", "L", "link", "http://127.0.0.1/"));
        View screen = Robolectric.buildActivity(PushPopupActivity.class, intent).setup().get().getWindow().getDecorView();

        // Cleared because the static field may still hold a value from an earlier test.
        Clicks.last = null;
        screen.findViewWithTag("CloseButton").performClick();

        assertEquals("rich", Clicks.last);
    }
}

package com.valtarel.sdk;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.valtarel.sdk.api.QueueManager;

/**
 * The SDK keeps its singletons in static fields, which outlive one Robolectric test's context:
 * each test starts by dropping them.
 */
public final class TestSupport {

    private TestSupport() {}

    public static void resetSingletons() throws Exception {
        clear("com.valtarel.sdk.db.APMSDB", "instance");
        clear("com.valtarel.sdk.db.TASDB", "instance");
        clear("com.valtarel.sdk.APMS", "instanceApms");
        clear("com.valtarel.sdk.APMS", "instanceApmsPopup");
        clear("com.valtarel.sdk.APMSPopup", "instance");
        clear("com.valtarel.sdk.TAS", "instanceTAS");
        // The Volley queue's dispatcher threads are stopped with it.
        Field queue = QueueManager.class.getDeclaredField("mInstance");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            QueueManager.getInstance().getRequestQueue().stop();
            queue.set(null, null);
        }
        // AsyncTasks (the push registration) run at once, so none writes into a later test's
        // database.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}

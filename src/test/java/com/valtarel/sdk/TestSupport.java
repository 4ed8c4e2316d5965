package com.valtarel.sdk;

import java.lang.reflect.Field;

/**
 * The SDK keeps its singletons in static fields, which outlive one Robolectric test's context:
 * each test starts by dropping them.
 */
public final class TestSupport {

    private TestSupport() {}

    public static void resetSingletons() throws Exception {
        clear("com.valtarel.sdk.db.APMSDB", "instance");
        clear("com.valtarel.sdk.db.TASDB", "instance");
    }

    static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}

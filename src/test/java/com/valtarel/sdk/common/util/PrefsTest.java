/*
 * Checks the defaults Prefs returns for missing keys ("" for strings, -1 for longs, false for
 * booleans, 0 for doubles), that a stored double reads back exactly, and that ProPertiesFileUtil
 * reads the bundled properties file, giving "" for a key it lacks.
 */
package com.valtarel.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void missingValuesReadAsTheDefaultsCallersExpect() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        assertEquals("", prefs.getString("read_list"));
        assertEquals(-1L, prefs.getLong("pref_last_api_time"));
        assertFalse(prefs.getBoolean("flag"));
        assertEquals(0d, prefs.getDouble("latitude"), 0d);

        prefs.putDouble("latitude", 37.5665);
        // A delta of 0 requires exact equality, so the double must survive storage with no loss.
        assertEquals(37.5665, prefs.getDouble("latitude"), 0d);
    }

    @Test
    public void propertiesFileIsReadAndMissingKeyIsEmpty() {
        assertEquals("Y", ProPertiesFileUtil.getString(RuntimeEnvironment.getApplication(), "mqtt_flag"));
        assertEquals("", ProPertiesFileUtil.getString(RuntimeEnvironment.getApplication(), "no_such_key"));
    }
}

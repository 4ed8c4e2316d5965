/*
 * Checks the key-value and ID stores behind DataKeyUtil and DataIDUtil. A missing key reads as
 * empty, and a second set replaces the first within one row. Both pms_3.0.db and tas_1.0.db work
 * whichever database singleton is created first. A database file left at version 32 with a
 * login-check table still opens and accepts writes.
 */
package com.valtarel.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.valtarel.sdk.TestSupport;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.db.TASDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataKeyUtilTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void missingKeyReadsEmptyAndSecondSetReplacesFirst() {
        assertEquals("", DataKeyUtil.getDBKey(context, "cust_id"));
        DataKeyUtil.setDBKey(context, "cust_id", "first");
        DataKeyUtil.setDBKey(context, "cust_id", "second");
        assertEquals("second", DataKeyUtil.getDBKey(context, "cust_id"));
        // One row, not two: setDBKey replaces the existing row rather than adding another.
        assertEquals(1, APMSDB.getInstance(context).selectKeyData("cust_id"));
    }

    @Test
    public void apmsDbMadeFirstKeepsItsOwnTables() {
        APMSDB.getInstance(context);
        TASDB.getInstance(context);
        assertBothStoresWork();
    }

    @Test
    public void tasDbMadeFirstKeepsItsOwnTables() {
        TASDB.getInstance(context);
        APMSDB.getInstance(context);
        assertBothStoresWork();
    }

    @Test
    public void idHeldInALaterRowCountsAsStored() {
        com.valtarel.sdk.bean.DataID other = new com.valtarel.sdk.bean.DataID();
        other.key = "user-1";
        other.value = "other";
        // A row under key "user-1" is inserted before addDBID; the ID must still count as stored
        // when its own row comes later.
        TASDB.getInstance(context).insertDataValue(other);
        DataIDUtil.addDBID(context, "user-1");
        assertTrue(DataIDUtil.getDBIDExist(context, "user-1"));
    }

    @Test
    public void upgradeOfADatabaseThatHasTheLoginCheckTableOpens() {
        // The old file is created before the SDK opens it, so the SDK's helper finds version 32
        // with TBL_LOGIN_CHECK present and must upgrade it.
        android.database.sqlite.SQLiteDatabase old = context.openOrCreateDatabase("pms_3.0.db", 0, null);
        old.execSQL("CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );");
        old.execSQL("CREATE TABLE TBL_LOGIN_CHECK( CUST_ID TEXT, DATE TEXT );");
        old.setVersion(32);
        old.close();
        DataKeyUtil.setDBKey(context, "cust_id", "after-upgrade");
        assertEquals("after-upgrade", DataKeyUtil.getDBKey(context, "cust_id"));
    }

    /**
     * Shared check: both a key and an ID can be written and read, and both database files exist.
     */
    private void assertBothStoresWork() {
        DataKeyUtil.setDBKey(context, "enc_key", "k1");
        DataIDUtil.addDBID(context, "user-1");
        assertEquals("k1", DataKeyUtil.getDBKey(context, "enc_key"));
        assertTrue(DataIDUtil.getDBIDExist(context, "user-1"));
        assertTrue(context.getDatabasePath("pms_3.0.db").exists());
        assertTrue(context.getDatabasePath("tas_1.0.db").exists());
    }
}

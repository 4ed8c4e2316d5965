/*
 * Keeps the SDK's local SQLite data in nine tables: the message inbox (message groups and their
 * messages), API and private logs, key/value data, queued event, visit, cart and purchase records,
 * and login ids. One shared instance comes from getInstance, and every read and write goes through
 * the query, insert, update, delete and statementSQL helpers inherited from EDBAdapter. Each group
 * row stores NEW_MSG_CNT, which is worked out from the unread rows in TBL_MSG for its code. After
 * messages are added, read or deleted, the count is kept right by updateRecentMsgGrp,
 * insertMsgGrp(Msg) or updateNewMsgCnt. Messages are mostly hidden by setting DEL_YN to 'Y', while
 * deleteExpireMsg and deleteMsgGrp remove rows for good.
 */
package com.valtarel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarel.sdk.bean.Cart;
import com.valtarel.sdk.bean.Data;
import com.valtarel.sdk.bean.Event;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.bean.Msg;
import com.valtarel.sdk.bean.MsgGrp;
import com.valtarel.sdk.bean.Purchase;
import com.valtarel.sdk.bean.Visit;
import com.valtarel.sdk.common.db.EDBAdapter;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import java.util.ArrayList;

public class APMSDB extends EDBAdapter {

    /**
     * Private so that instances come only from getInstance; the name and version assigned below
     * are fields of the adapter base class.
     */
    private APMSDB(Context c) {
        super(c);

        DATABASE_NAME = "pms_3.0.db";

        DATABASE_VERSION = 33;
    }

    private static APMSDB instance;
    /**
     * Builds the instance lazily on the first call and keeps it, so only the Context passed first
     * is used and later Context arguments are ignored.
     */
    public static APMSDB getInstance(Context c) {
        if (instance == null) {
            instance = new APMSDB(c);
        }
        return instance;
    }


    /**
     * Creates all nine tables on a fresh database. TBL_DATA and TBL_LOGIN_CHECK have no key
     * column, so nothing stops duplicate KEY or CUST_ID rows. Quantities, times and dates are
     * stored as TEXT, and queries that need numeric order use CAST.
     */
    @Override
    protected void onDBCreate(SQLiteDatabase db) {
        CLog.i("onDBCreate");

        db.execSQL("CREATE TABLE TBL_MSG_GRP( _id INTEGER PRIMARY KEY AUTOINCREMENT, USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, MSG_TEXT TEXT, MSG_GRP_CD TEXT, MSG_ID INTEGER, MSG_TYPE TEXT, NEW_MSG_CNT INTEGER DEFAULT 0, REG_DATE TEXT );");

        db.execSQL("CREATE TABLE TBL_MSG( _id INTEGER PRIMARY KEY AUTOINCREMENT, USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, APP_LINK TEXT, ICON_NAME TEXT, MSG_ID INTEGER, PUSH_TITLE TEXT, PUSH_MSG TEXT, MSG_TEXT TEXT, MAP1 TEXT, MAP2 TEXT, MAP3 TEXT, MSG_TYPE TEXT, READ_YN TEXT, DEL_YN TEXT, EXPIRE_DATE TEXT, REG_DATE TEXT, MSG_GRP_CD TEXT );");

        db.execSQL("CREATE TABLE TBL_LOGS(_ID INTEGER PRIMARY KEY AUTOINCREMENT, _DATE TEXT, _TIME TEXT, LOG_TYPE_FLAG TEXT, API TEXT, PARAM TEXT, RESULT TEXT, PRIVATELOG TEXT );");

        // TBL_DATA holds key/value pairs; only the callers keep one row per key, for example by
        // checking selectKeyData before choosing insertData or updateDataValue.
        db.execSQL("CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );");
        db.execSQL("CREATE TABLE TBL_EVENT( _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, VALUE TEXT );");
        db.execSQL("CREATE TABLE TBL_VISIT( _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, TIME TEXT );");
        db.execSQL("CREATE TABLE TBL_CART( _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, QUANTITY TEXT, TIME TEXT );");
        db.execSQL("CREATE TABLE TBL_PURCHASE( _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, QUANTITY TEXT, UNITS TEXT, TIME TEXT );");
        db.execSQL("CREATE TABLE TBL_LOGIN_CHECK( CUST_ID TEXT, DATE TEXT );");
    }


    /**
     * IF NOT EXISTS lets this statement run safely against a database that already has the table.
     * All other tables keep the schema they already had, whatever the old version number.
     */
    @Override
    protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CLog.i("onUpgrade" +
                ":Upgrading database from version " + oldVersion + " to "
                + newVersion);

        // Only the login check table is added on upgrade.
        db.execSQL("CREATE TABLE IF NOT EXISTS TBL_LOGIN_CHECK( CUST_ID TEXT, DATE TEXT );");
    }

    /**
     * Hook that the adapter base class uses to report database exceptions: it logs the message,
     * then prints the stack trace.
     */
    @Override
    protected void printError(Exception e) {
        CLog.e("printError:" + e.getMessage());
        e.printStackTrace();
    }


    /**
     * Clears only the inbox and log tables; data, event, visit, cart, purchase and login rows
     * stay.
     */
    public void deleteAll() {
        delete("TBL_MSG_GRP", null, null);
        delete("TBL_MSG", null, null);
        delete("TBL_LOGS", null, null);
    }




    /*************************************************************************************************************************************************************************
     * MSG GRP > START
     *************************************************************************************************************************************************************************/

    public Cursor selectMsgGrpList() {
        // Newest REG_DATE first; on equal dates the CAST sorts USER_MSG_ID as a number, so 10
        // comes before 9. The caller owns the returned cursor and must close it.
        String sql = "SELECT *  FROM TBL_MSG_GRP ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";

        return rawQuery(sql, null);
    }

    /**
     * Returns the first group row with this code, or null when there is none or the MsgGrp
     * constructor throws. The finally block closes the cursor even on the early return.
     */
    public MsgGrp selectMsgGrp(String msgCode) {
        String sql = "SELECT *  FROM TBL_MSG_GRP WHERE MSG_GRP_CD=?";

        Cursor c = rawQuery(sql, new String[]{msgCode});

        try {
            if (c.moveToFirst()) {
                return new MsgGrp(c);
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Counts unread rows in every group, including rows already hidden with DEL_YN='Y', because
     * there is no DEL_YN filter. Returns 0 when the query gives no row or throws.
     */
    public int selectNewMsgCnt() {
        int count = 0;
        String sql = "SELECT COUNT(0) ";
        sql += " FROM TBL_MSG";
        sql += " WHERE READ_YN='N'";

        Cursor c = rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {

                return c.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return count;
    }

    public void insertMsgGrp(Msg msg) {
        String sql = "INSERT INTO TBL_MSG_GRP";
        sql += "(USER_MSG_ID,MSG_GRP_NM,MSG_TEXT,MSG_GRP_CD,MSG_ID,MSG_TYPE,REG_DATE,NEW_MSG_CNT)  ";
        // NEW_MSG_CNT is filled in the same statement and counts the unread messages of the group.
        sql += "VALUES ( ?, ?, ?, ?, ?, ?, ?, (SELECT COUNT(0) FROM TBL_MSG WHERE READ_YN = 'N' AND MSG_GRP_CD = ?))";


        // The bind order must match the placeholders: the seven column values, then the group code
        // again for the COUNT subquery. The count is taken from TBL_MSG when this runs, so a
        // message inserted later is not included. Example: group "3" with two unread rows at
        // insert time stores NEW_MSG_CNT 2.
        ArrayList<String> list = new ArrayList<>();
        list.add(msg.userMsgId);
        list.add(msg.msgGrpNm);
        list.add(msg.msgText);
        list.add(msg.msgGrpCd);
        list.add(msg.msgId);
        list.add(msg.msgType);
        list.add(msg.regDate);
        list.add(msg.msgGrpCd);//SELECT COUNT ARG

        statementSQL(sql, list);


    }

    /**
     * Inserts the values as given, with no unread count worked out, so NEW_MSG_CNT is whatever the
     * values hold, or its default 0.
     */
    public long insertMsgGrp(ContentValues values) {
        return insert("TBL_MSG_GRP", null, values);
    }

    /**
     * Overwrites the group row with the given message's fields and recounts its unread messages in
     * the same statement. Placeholders 7 and 8 both take the group code. If no row has this code,
     * the UPDATE changes nothing, so a new group has to be inserted first.
     */
    public void updateRecentMsgGrp(Msg msg) {

        String sql = "UPDATE TBL_MSG_GRP SET ";
        sql += "USER_MSG_ID=?, ";//0
        sql += "MSG_GRP_NM=?, ";//1
        sql += "MSG_TEXT=?, ";//2
        sql += "MSG_GRP_CD=?, ";//3
        sql += "MSG_ID=?, ";//4
        sql += "MSG_TYPE=?, ";//5
        sql += "REG_DATE=?, ";//6
        sql += "NEW_MSG_CNT";
        sql += " = CAST (( SELECT COUNT(0) FROM TBL_MSG WHERE READ_YN = 'N' AND MSG_GRP_CD =? ) AS INTEGER) WHERE MSG_GRP_CD=? ";//7, 8


        ArrayList<String> list = new ArrayList<>();
        list.add(msg.userMsgId);//0
        list.add(msg.msgGrpNm);//1
        list.add(msg.msgText);//2
        list.add(msg.msgGrpCd);//3
        list.add(msg.msgId);//4
        list.add(msg.msgType);//5
        list.add(msg.regDate);//6
        list.add(msg.msgGrpCd);//7
        list.add(msg.msgGrpCd);//8


        statementSQL(sql, list);
    }



    /**
     * Recounts unread messages for every group, running one UPDATE per group code read from the
     * cursor. Example: if group "5" has three rows with READ_YN='N', its NEW_MSG_CNT becomes 3.
     */
    public void updateNewMsgCnt() {
        Cursor c = selectMsgGrpList();
        // On an empty result isAfterLast is already true, so the loop does not run and the cursor
        // is just closed.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            String msgCode = getStringFromCursor(c, "MSG_GRP_CD");
            String sql = "UPDATE TBL_MSG_GRP" +
                    " SET NEW_MSG_CNT = CAST (( SELECT COUNT(0) " +
                    " FROM TBL_MSG" +
                    " WHERE READ_YN = 'N' " +
                    "AND MSG_GRP_CD =?" + " ) AS INTEGER)" +
                    " WHERE MSG_GRP_CD=?";

            ArrayList<String> list = new ArrayList<>();
            list.add(msgCode);
            list.add(msgCode);
            statementSQL(sql, list);
            c.moveToNext();
        }
        c.close();

    }

    /**
     * Updates every group row with this code, using only the columns present in values.
     */
    public long updateMsgGrp(String msgCode, ContentValues values) {
        String whereClause = "MSG_GRP_CD"
                + "=?";
        String[] whereArgs = new String[]
                {msgCode};
        return update("TBL_MSG_GRP", values, whereClause, whereArgs);
    }

    /**
     * Writes newMsgCnt from the bean as it is, without recounting, so the stored count is only as
     * current as the bean.
     */
    public long updateMsgGrp(MsgGrp msgGrp) {
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msgGrp.userMsgId);
        values.put("MSG_GRP_NM", msgGrp.msgGrpNm);
        values.put("MSG_TEXT", msgGrp.msgText);
        values.put("MSG_GRP_CD", msgGrp.msgGrpCd);
        values.put("MSG_ID", msgGrp.msgId);
        values.put("MSG_TYPE", msgGrp.msgType);
        values.put("REG_DATE", msgGrp.regDate);
        values.put("NEW_MSG_CNT", msgGrp.newMsgCnt);

        return updateMsgGrp(msgGrp.msgGrpCd, values);
    }



    /**
     * Deletes the group row and all of its messages, including hidden ones, and returns the sum of
     * the two delete results.
     */
    public long deleteMsgGrp(String msgCode) {
        long result = 0;

        result += delete("TBL_MSG_GRP", "MSG_GRP_CD=?", new String[]{msgCode});
        result += delete("TBL_MSG", "MSG_GRP_CD=?", new String[] { msgCode });

        return result;
    }



    /**
     * Removes a group only when TBL_MSG has no row at all with its code. Hidden rows still count,
     * so a group whose messages are all DEL_YN='Y' is kept.
     */
    public void deleteEmptyMsgGrp() {//빈 메시지 그룹 삭제
        Cursor c = selectMsgGrpList();
        c.moveToFirst();

        while (!c.isAfterLast()) {
            String msgCode = getStringFromCursor(c, "MSG_GRP_CD");
            String sql =
                    "DELETE FROM TBL_MSG_GRP" +
                            " WHERE (SELECT COUNT(0) " +
                            "FROM TBL_MSG" +
                            " WHERE MSG_GRP_CD = ?) <= 0 " +
                            " AND MSG_GRP_CD = ?";

            ArrayList<String> list = new ArrayList<>();
            list.add(msgCode);
            list.add(msgCode);
            statementSQL(sql, list);
            c.moveToNext();
        }
        c.close();
    }
/*************************************************************************************************************************************************************************
    * MSG GRP > END
*************************************************************************************************************************************************************************/
/*************************************************************************************************************************************************************************
    * MSG > START
*************************************************************************************************************************************************************************/


    public Cursor selectMsgList(int page, int row) {
        // Pages are 1-based and the row count is concatenated as an integer. Example: page 2 with
        // row 20 gives LIMIT 20 OFFSET 20, which is rows 21 to 40 in newest-first order. Hidden
        // messages are left out.
        String sql = "SELECT * FROM TBL_MSG WHERE DEL_YN='N'"
                + " ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC"
                + " LIMIT " + row + " OFFSET " + (page - 1) * row;
        return rawQuery(sql, null);
    }

    /**
     * All visible messages of one group, in the same newest-first order, with no paging; the
     * caller closes the cursor.
     */
    public Cursor selectMsgList(String msgCode) {
        String sql = "SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD=?";
        sql += " AND DEL_YN='N'";
        sql += " ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";

        return rawQuery(sql, new String[]{msgCode});
    }

    /**
     * First visible message with this MSG_ID, or null when none is found or building the Msg
     * throws.
     */
    public Msg selectMsgWhereMsgId(String msgId) {
        String sql = "SELECT *  FROM TBL_MSG WHERE MSG_ID=?";
        sql += " AND DEL_YN='N'";

        Cursor c = rawQuery(sql, new String[]{msgId});

        try {
            if (c.moveToFirst()) {
                return new Msg(c);
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return null;
    }





    /**
     * Same lookup by USER_MSG_ID; hidden messages are never returned.
     */
    public Msg selectMsgWhereUserMsgId(String userMsgId) {
        String sql = "SELECT *  FROM TBL_MSG WHERE USER_MSG_ID=?";
        sql += " AND DEL_YN='N'";

        Cursor c = rawQuery(sql, new String[]{userMsgId});

        try {
            if (c.moveToFirst()) {
                return new Msg(c);
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return null;
    }


    // smallest group code, or -1 when there are no groups
    public int selectMinMsgCode() {
        // The CAST compares codes as numbers, so "10" is above "9". Text that is not numeric casts
        // to 0. MIN over an empty table is NULL, which IFNULL turns into -1.
        String sql = "SELECT IFNULL(MIN(CAST(MSG_GRP_CD AS INTEGER)), -1) ";
        sql += " FROM TBL_MSG_GRP";

        Cursor c = rawQuery(sql, null);

        c.moveToFirst();
        int minCode = c.getInt(0);
        c.close();
        return minCode;
    }

    /**
     * Runs whatever SQL text the caller passes, with no bind arguments, and hands back the open
     * cursor for the caller to close.
     */
    public Cursor selectQuery(String sql) {
        return rawQuery(sql, null);
    }

    public long insertMsg(ContentValues values) {

        return insert("TBL_MSG", null, values);
    }

    /**
     * Copies every bean field into its column, including READ_YN and DEL_YN exactly as given, then
     * inserts a new row with no duplicate check.
     */
    public long insertMsg(Msg msg) {

        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msg.userMsgId);
        values.put("MSG_GRP_NM", msg.msgGrpNm);
        values.put("APP_LINK", msg.appLink);
        values.put("ICON_NAME", msg.iconName);
        values.put("MSG_ID", msg.msgId);
        values.put("PUSH_TITLE", msg.pushTitle);
        values.put("PUSH_MSG", msg.pushMsg);
        values.put("MSG_TEXT", msg.msgText);
        values.put("MAP1", msg.map1);
        values.put("MAP2", msg.map2);
        values.put("MAP3", msg.map3);
        values.put("MSG_TYPE", msg.msgType);
        values.put("DEL_YN", msg.delYn);
        values.put("READ_YN", msg.readYn);
        values.put("EXPIRE_DATE", msg.expireDate);
        values.put("REG_DATE", msg.regDate);
        values.put("MSG_GRP_CD", msg.msgGrpCd);

        return insertMsg(values);
    }



    /**
     * Finds the row by USER_MSG_ID and never changes MSG_ID. A group code of "-1", the same value
     * selectMinMsgCode returns when there are no groups, keeps the stored MSG_GRP_CD. msgGrpCd
     * must not be null because equals is called on it. An empty delYn is stored as "N", so the
     * message stays visible.
     */
    public long updateMsg(Msg msg) {
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msg.userMsgId);
        values.put("MSG_GRP_NM", msg.msgGrpNm);
        values.put("APP_LINK", msg.appLink);
        values.put("ICON_NAME", msg.iconName);
        values.put("PUSH_TITLE", msg.pushTitle);
        values.put("PUSH_MSG", msg.pushMsg);
        values.put("MSG_TEXT", msg.msgText);
        values.put("MAP1", msg.map1);
        values.put("MAP2", msg.map2);
        values.put("MAP3", msg.map3);
        if (msg.msgGrpCd.equals("-1")) {
        } else {
            values.put("MSG_GRP_CD", msg.msgGrpCd);
        }
        values.put("MSG_TYPE", msg.msgType);
        if (StringUtil.isEmpty(msg.delYn)) {
            values.put("DEL_YN", "N");
        } else {
            values.put("DEL_YN", msg.delYn);
        }
        values.put("READ_YN", msg.readYn);
        values.put("EXPIRE_DATE", msg.expireDate);
        values.put("REG_DATE", msg.regDate);

        return updateMsg(msg.userMsgId, values);
    }



    /**
     * Marks as read the messages of one group whose USER_MSG_ID lies between the two bounds, both
     * included; for example "100" to "105" covers 100 through 105. Group unread counts are not
     * touched here, so updateNewMsgCnt has to run afterwards for them to change.
     */
    public long updateReadMsg(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "MSG_GRP_CD=? AND USER_MSG_ID>=? AND USER_MSG_ID<=?";
        String[] whereArgs = new String[]{msgGrpCd, firstUserMsgId, lastUserMsgId};


        return update("TBL_MSG", values, whereClause, whereArgs);
    }


    /**
     * Marks every row with this USER_MSG_ID as read, whatever its group or DEL_YN.
     */
    public long updateReadMsgWhereUserMsgId(String userMsgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "USER_MSG_ID=?";
        String[] whereArgs = new String[]{userMsgId};

        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * Same as above, but matched on MSG_ID.
     */
    public long updateReadMsgWhereMsgId(String msgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "MSG_ID=?";
        String[] whereArgs = new String[]{msgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }


    /**
     * Shared update by USER_MSG_ID; every matching row gets the given columns.
     */
    public long updateMsg(String userMsgId, ContentValues values) {
        return update("TBL_MSG", values, "USER_MSG_ID=?", new String[]{userMsgId});
    }


    /**
     * Both sides drop their last two decimal digits before comparing. Example: expiry 123456 and
     * now 123499 both become 1234, so the row is kept until the kept part of now is larger. Rows
     * with a NULL EXPIRE_DATE never match. parseLong throws if getNowDate returns anything other
     * than digits.
     */
    public long deleteExpireMsg() {
        Long nowDate = Long.parseLong(DateUtil.getNowDate()) / 100;

        return delete("TBL_MSG", "CAST(EXPIRE_DATE AS LONG) / 100 < CAST(? AS LONG)", new String[]{nowDate + ""});
    }

    /**
     * Hides the message by setting DEL_YN to 'Y' but keeps the row, which still counts for
     * selectNewMsgCnt and deleteEmptyMsgGrp.
     */
    public long deleteUserMsgId(String userMsgId) {
        ContentValues values = new ContentValues();
        values.put("DEL_YN", "Y");
        String whereClause = "USER_MSG_ID=?";
        String[] whereArgs = new String[]{userMsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * Hides by MSG_ID in the same way; every row with that id is changed.
     */
    public long deleteMsgId(String msgId) {
        ContentValues values = new ContentValues();
        values.put("DEL_YN", "Y");
        String whereClause = "MSG_ID=?";
        String[] whereArgs = new String[]{msgId}; // wheres는 whereClause에 ?로 표시된 부분에 들어갈 value
        return update("TBL_MSG", values, whereClause, whereArgs);
    }


/*************************************************************************************************************************************************************************
    * MSG > END
*************************************************************************************************************************************************************************/
/*************************************************************************************************************************************************************************
    * LOGS > START
*************************************************************************************************************************************************************************/

    public Cursor selectLog(String type , String date) {
        // Logs of one type for one exact _DATE value, in insertion order by _ID.
        String sql = "SELECT *  FROM TBL_LOGS WHERE LOG_TYPE_FLAG=?";
        sql += " AND _DATE=?";
        sql += " ORDER BY _ID ASC ";
        return rawQuery(sql, new String[]{type, date});
    }

    /**
     * Flag "A" fills API, PARAM and RESULT; flag "P" fills only PRIVATELOG. Any other flag stores
     * just the date, time and flag.
     */
    public long insertLog(Logs logs) {

        ContentValues values = new ContentValues();
        values.put("_DATE", logs.date);
        values.put("_TIME", logs.time);
        values.put("LOG_TYPE_FLAG", logs.logFlag);
        if ("A".equals(logs.logFlag)) {
            values.put("API", logs.api);
            values.put("PARAM", logs.param);
            values.put("RESULT", logs.result);
        }else if("P".equals(logs.logFlag)){
            values.put("PRIVATELOG", logs.privateLog);

        }
        return insert("TBL_LOGS", null, values);

    }


    /**
     * Deletes logs whose _DATE equals the argument exactly, for every log type.
     */
    public long deleteLog(String date) {
        return delete("TBL_LOGS", "_DATE=?", new String[]{date});
    }

/*************************************************************************************************************************************************************************
    * LOGS > END
*************************************************************************************************************************************************************************/



/*************************************************************************************************************************************************************************
    * DATA > EVENT > START
*************************************************************************************************************************************************************************/

    public Cursor selectKey(String key) {
        // The caller closes the cursor; there may be more than one row per key.
        String sql = "SELECT *  FROM TBL_DATA WHERE KEY=?";

        return rawQuery(sql, new String[]{key});
    }

    /**
     * Number of rows with this key; 0 also covers an empty result or an exception. A value above 0
     * means updateDataValue will find a row to change.
     */
    public int selectKeyData(String key) {
        String sql = "SELECT COUNT(0) FROM TBL_DATA WHERE KEY=?";

        Cursor c = rawQuery(sql, new String[]{key});
        try {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            c.close();
        }
        return 0;
    }

    public long insertDataValue(Data data) {
        ContentValues values = new ContentValues();
        values.put("KEY", data.key);
        values.put("VALUE", data.value);

        return insertData(values);
    }

    public long insertData(ContentValues values) {

        return insert("TBL_DATA", null, values);
    }

    /**
     * Sets VALUE on every row with this key; it inserts nothing when the key is missing.
     */
    public long updateDataValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("VALUE", value);
        String whereClause = "KEY=?";
        String[] whereArgs = new String[]{key};


        return update("TBL_DATA", values, whereClause, whereArgs);
    }

    public int selectRowTotalCnt(String tableName) {

        // The table name is concatenated into the SQL, so it has to be one of the table names
        // created in onDBCreate; any query error returns 0.
        String sql = "SELECT COUNT(0) FROM " + tableName + " ;";

        Cursor c = rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            return 0;
        } finally {
            c.close();
        }
        return 0;

    }


    public Cursor selectAllEvent(int count) {
        // Returns the newest count events first (highest _id). In SQLite a negative LIMIT means no
        // upper bound.
        String sql = "SELECT * FROM TBL_EVENT ORDER BY _id DESC LIMIT " + count;

        return rawQuery(sql, null);
    }


    public long insertEventValue(Event event) {
        ContentValues values = new ContentValues();
        values.put("KEY", event.key);
        values.put("VALUE", event.value);

        return insertEvent(values);
    }

    public long insertEvent(ContentValues values) {
        return insert("TBL_EVENT", null, values);
    }

    /**
     * Removes one queued event by its _id, passed as a string.
     */
    public long deleteEvent(String id) {
        return delete("TBL_EVENT", "_id= ?", new String[]{id});
    }


    /**
     * Visits are also read newest first, while cart and purchase rows below are read oldest first.
     */
    public Cursor selectAllVisit(int count) {
        String sql = "SELECT * FROM TBL_VISIT ORDER BY _id DESC LIMIT " + count;
        return rawQuery(sql, null);
    }


    public long insertVisitValue(Visit visit) {
        ContentValues values = new ContentValues();
        // The bean's code field is stored in the KEY column.
        values.put("KEY", visit.code);
        values.put("TIME", visit.time);
        return insertVisit(values);
    }

    public long insertVisit(ContentValues values) {
        return insert("TBL_VISIT", null, values);
    }


    public long deleteVisit(String id) {
        return delete("TBL_VISIT", "_id= ?", new String[]{id});
    }

    public Cursor selectAllCart(int count) {
        // Oldest count cart rows first, in ascending _id order.
        String sql = "SELECT * FROM TBL_CART ORDER BY _id ASC LIMIT " + count;
        return rawQuery(sql, null);
    }


    public long insertCartValue(Cart cart) {
        ContentValues values = new ContentValues();
        values.put("KEY", cart.code);
        values.put("QUANTITY", cart.quantity);
        values.put("TIME", cart.time);

        return insertCart(values);
    }

    public long insertCart(ContentValues values) {
        return insert("TBL_CART", null, values);
    }


    /**
     * Removes one cart row by its _id.
     */
    public long deleteCart(String id) {
        return delete("TBL_CART", "_id= ?", new String[]{id});
    }


    public Cursor selectAllPurchase(int count) {
        // Oldest count purchase rows first, in ascending _id order.
        String sql = "SELECT * FROM TBL_PURCHASE ORDER BY _id ASC LIMIT " + count;
        return rawQuery(sql, null);
    }


    public long insertPurchaseValue(Purchase purchase) {
        ContentValues values = new ContentValues();
        values.put("KEY", purchase.code);
        values.put("QUANTITY", purchase.quantity);
        values.put("UNITS", purchase.units);
        values.put("TIME", purchase.time);

        return insertPurchase(values);
    }

    public long insertPurchase(ContentValues values) {
        return insert("TBL_PURCHASE", null, values);
    }


    /**
     * Removes one purchase row by its _id.
     */
    public long deletePurchase(String id) {
        return delete("TBL_PURCHASE", "_id= ?", new String[]{id});
    }

/*************************************************************************************************************************************************************************
    * DATA > EVENT > END
*************************************************************************************************************************************************************************/
/*************************************************************************************************************************************************************************
    * LOGIN_CHECK > START
*************************************************************************************************************************************************************************/
public Boolean selectLoginCheck(String id) {

    // Compares the row under the cursor, which has the greatest DATE text, with id: a match gives
    // false, anything else gives true. An empty table, or an exception, returns the current state,
    // which starts as true.
    String sql = "SELECT * FROM TBL_LOGIN_CHECK ORDER BY DATE DESC ";
    Boolean state = true;
    Cursor c = rawQuery(sql, null);
    try {
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            LoginCheck lCheck = new LoginCheck(c);
            if (lCheck.custid.equals(id)) {
                state = false;
            } else {
                state = true;
            }

        }
        return state;
    } catch (Exception e) {
        return state;
    } finally {
        c.close();
    }
}

    /**
     * Adds a login row with no check for an existing CUST_ID, so the same id can appear many
     * times.
     */
    public long insertLoginId(LoginCheck loginCheck) {
        ContentValues values = new ContentValues();
        values.put("CUST_ID", loginCheck.custid);
        values.put("DATE", loginCheck.date);

        return insertLoginId(values);
    }

    public long insertLoginId(ContentValues values) {
        return insert("TBL_LOGIN_CHECK", null, values);
    }

    /*************************************************************************************************************************************************************************
     * LOGIN_CHECK > END
     *************************************************************************************************************************************************************************/

    public static String getStringFromCursor(Cursor c, String columnName) {
        // Reads the named column as a string from the current row; getColumnIndexOrThrow throws
        // IllegalArgumentException when the column is missing.
        return c.getString(c.getColumnIndexOrThrow(columnName));
    }

    /**
     * For each table name, logs a header of column names joined with '|', then one line per row
     * with values in the same order, read as strings.
     */
    public void showAllTable(String... tables) {// --log
        for (String tableName : tables) {
            CLog.d("-----------------------------------table name:" + tableName + "-----------------------------------");
            Cursor c = query(tableName, null, null, null, null, null, null);

            CLog.d("======== column ========");
            StringBuilder columnList = new StringBuilder();
            for (String columnName : c.getColumnNames()) {
                columnList.append(columnName + "|");
            }

            CLog.d(columnList.toString());
            CLog.d("========  data  ========");

            while (c.moveToNext()) {
                StringBuilder dataRow = new StringBuilder();
                for (String columnName : c.getColumnNames()) {
                    dataRow.append(getStringFromCursor(c, columnName) + "|");
                }
                CLog.d(dataRow.toString() + "\n");
            }

            CLog.d("----------------------------------------------------------------------");
            CLog.d(" ");
        }
    }
}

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

/**
 * <pre>
 * 이름 : APMSDB
 * 기능 : 기기에 저장되는 DB를 관리한다.
 * </pre>
 */

public class APMSDB extends EDBAdapter {

    private static APMSDB instance;

    public static APMSDB getInstance(Context c) {
        // Only the Context from the first call builds the instance. Contexts passed in later calls
        // are ignored.
        if (instance == null) {
            instance = new APMSDB(c);
        }
        return instance;
    }

    private APMSDB(Context c) {
        // The name and version are assigned after the base constructor has run.
        super(c);
        DATABASE_NAME = "pms_3.0.db";
        DATABASE_VERSION = 33; // db Version
    }


    @Override
    protected void onDBCreate(SQLiteDatabase db) {
        CLog.i("onDBCreate");

        // NEW_MSG_CNT defaults to 0 when a row is inserted through insertMsgGrp(ContentValues)
        // without that column.
        db.execSQL("CREATE TABLE TBL_MSG_GRP( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "USER_MSG_ID INTEGER, " +
                "MSG_GRP_NM TEXT, " +
                "MSG_TEXT TEXT, " +
                "MSG_GRP_CD TEXT, " +
                "MSG_ID INTEGER, " +
                "MSG_TYPE TEXT, " +
                "NEW_MSG_CNT INTEGER DEFAULT 0, " +
                "REG_DATE TEXT " + ");");

        // READ_YN and DEL_YN hold "Y" or "N". The queries here look for the exact text "N".
        db.execSQL("CREATE TABLE TBL_MSG( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "USER_MSG_ID INTEGER, " +
                "MSG_GRP_NM TEXT, " +
                "APP_LINK TEXT, " +
                "ICON_NAME TEXT, " +
                "MSG_ID INTEGER, " +
                "PUSH_TITLE TEXT, " +
                "PUSH_MSG TEXT, " +
                "MSG_TEXT TEXT, " +
                "MAP1 TEXT, " +
                "MAP2 TEXT, " +
                "MAP3 TEXT, " +
                "MSG_TYPE TEXT, " +
                "READ_YN TEXT, " +
                "DEL_YN TEXT, " +
                "EXPIRE_DATE TEXT, " +
                "REG_DATE TEXT, " +
                "MSG_GRP_CD TEXT " + ");");

        // This table's key column is _ID in upper case. SQLite column names ignore case, so "_id"
        // in other queries would still match it.
        db.execSQL("CREATE TABLE TBL_LOGS(_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_DATE TEXT, " +
                "_TIME TEXT, " +
                "LOG_TYPE_FLAG TEXT, " +
                "API TEXT, " +
                "PARAM TEXT, " +
                "RESULT TEXT, " +
                "PRIVATELOG TEXT " +
                ");");

        // TBL_DATA has no key, so the same KEY can be stored more than once. Callers use
        // selectKeyData to choose between insertData and updateDataValue.
        db.execSQL("CREATE TABLE TBL_DATA( " +
                "KEY TEXT, " +
                "VALUE TEXT " + ");");

        db.execSQL("CREATE TABLE TBL_EVENT( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY TEXT, " +
                "VALUE TEXT " + ");");

        db.execSQL("CREATE TABLE TBL_VISIT( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY TEXT, " +
                "TIME TEXT " + ");");

        db.execSQL("CREATE TABLE TBL_CART( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY TEXT, " +
                "QUANTITY TEXT, " +
                "TIME TEXT " + ");");

        db.execSQL("CREATE TABLE TBL_PURCHASE( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY TEXT, " +
                "QUANTITY TEXT, " +
                "UNITS TEXT, " +
                "TIME TEXT " + ");");

        // TBL_LOGIN_CHECK has no key. Each insertLoginId adds a row, and selectLoginCheck reads
        // only the newest by DATE.
        db.execSQL("CREATE TABLE TBL_LOGIN_CHECK( " +
                "CUST_ID TEXT, " +
                "DATE TEXT " + ");");
    }


    /**
     * <pre>
     * 함수명 : onDBUpgrade
     * 기능 : version업이 되었을때 진입하는 함수
     * 상세 기능 : 로그인 체크 테이블을 생성
     * </pre>
     *
     * @param db         ,               DB
     * @param oldVersion ,           old version
     * @param newVersion ,           New Version
     */
    @Override
    protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CLog.i("onUpgrade:Upgrading database from version " + oldVersion + " to " + newVersion);
        db.execSQL("CREATE TABLE IF NOT EXISTS TBL_LOGIN_CHECK( " +
                "CUST_ID TEXT, " +
                "DATE TEXT " + ");");
    }


    /**
     * <pre>
     * 함수명 : printError
     * 기능 : 오류 발생시 메시지 출력
     * 사용법 : printError(e);
     * </pre>
     *
     * @param e , error msg
     */
    @Override
    protected void printError(Exception e) {
        // This logs the message and then prints the full stack trace.
        CLog.e("printError:" + e.getMessage());
        e.printStackTrace();
    }

    /**
     * <pre>
     * 함수명 : deleteAll
     * 기능 : 메시지 그룹, 메시지, 로그 테이블 삭제 함수
     * 사용법 : deleteAll();
     * </pre>
     *
     */
    public void deleteAll() {

        // Only the message, group and log tables are cleared. Data, event, visit, cart, purchase
        // and login rows stay.
        delete("TBL_MSG_GRP", null, null);                      // 메시지 그룹 테이블 초기화
        delete("TBL_MSG", null, null);                          // 메시지 테이블 초기화
        delete("TBL_LOGS", null, null);                         // 로그 테이블 초기화
    }

    /**
     * <pre>
     * 함수명 : selectMsgGrpList
     * 기능 : 메시지 그룹 테이블을 호출
     * 사용법 : selectMsgGrpList();
     * 결과값 : Cursor
     * </pre>
     *
     * @return ,        메시지 그룹 목록 Cursor
     */
    public Cursor selectMsgGrpList() {

        // The second key breaks ties within one REG_DATE. It casts to INTEGER so that "10" sorts
        // above "9" rather than below it.
        String sql = "SELECT * "
                + " FROM "
                + "TBL_MSG_GRP"
                + " ORDER BY "
                + "REG_DATE"
                + " DESC, CAST("
                + "USER_MSG_ID"
                + " AS INTEGER) DESC";

        return rawQuery(sql, null);

    }

    /**
     * <pre>
     * 함수명 : selectMsgGrp
     * 기능 : 메시지 그룹 테이블을 호출(MSG_GRP_CD)
     * 사용법 : selectMsgGrp(String msgCode);
     * 결과값 : MsgGrp
     * </pre>
     *
     * @param msgCode , 메시지 그룹 코드
     * @return MsgGrp, 없으면 null
     */
    public MsgGrp selectMsgGrp(String msgCode) {

        String sql = "SELECT * "
                + " FROM "
                + "TBL_MSG_GRP"
                + " WHERE " + "MSG_GRP_CD" + "=?";
        // String.valueOf turns a null code into the text "null", which is then searched for
        // literally. Only the first matching row is returned, and a read failure also gives null.
        Cursor c = rawQuery(sql, new String[]{String.valueOf(msgCode)});

        try {
            if (c.moveToFirst()) {
                return new MsgGrp(c);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * <pre>
     * 함수명 : selectNewMsgCnt
     * 기능 : 모든 신규 메시지 카운트
     * 사용법 : selectNewMsgCnt();
     * 결과값 : int
     * </pre>
     *
     * @return ,        신규 메시지 카운트
     */
    public int selectNewMsgCnt() {
        // Rows marked DEL_YN='Y' are still counted if they are unread, because only READ_YN is
        // checked.
        String sql = "SELECT COUNT(0) "
                + " FROM "
                + "TBL_MSG"
                + " WHERE " + "READ_YN" + "='N'";
        Cursor c = rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            c.close();
        }
    }

    /**
     * <pre>
     * 함수명 : insertMsgGrp
     * 기능 : 수신된 메시지로 메시지 그룹을 추가함
     * 사용법 : insertMsgGrp(Msg msg);
     * </pre>
     *
     * @param msg , 메시지 객체에 담아서 메시지 그룹을 추가함.
     */
    public void insertMsgGrp(Msg msg) {
        String sql = "INSERT INTO " + "TBL_MSG_GRP"
                + "(" + "USER_MSG_ID"
                + "," + "MSG_GRP_NM"
                + "," + "MSG_TEXT"
                + "," + "MSG_GRP_CD"
                + "," + "MSG_ID"
                + "," + "MSG_TYPE"
                + "," + "REG_DATE"
                + "," + "NEW_MSG_CNT"
                + ") "
                + " VALUES ( ?, ?, ?, ?, ?, ?, ?, (SELECT COUNT(0) FROM " + "TBL_MSG" + " WHERE " + "READ_YN" + " = 'N' AND " + "MSG_GRP_CD" + " = ?))";

        ArrayList<String> list = new ArrayList<>();
        list.add(msg.userMsgId);
        list.add(msg.msgGrpNm);
        list.add(msg.msgText);
        list.add(msg.msgGrpCd);
        list.add(msg.msgId);
        list.add(msg.msgType);
        list.add(msg.regDate);
        list.add(msg.msgGrpCd);
        statementSQL(sql, list);
    }

    public long insertMsgGrp(ContentValues values) {
        return insert("TBL_MSG_GRP", null, values);
    }

    /**
     * <pre>
     * 함수명 : updateRecentMsgGrp
     * 기능 : 메시지 그룹 업데이트(최근등록 메시지 정보로 갱신함.)
     * 사용법 : updateRecentMsgGrp(Msg msg);
     * </pre>
     *
     * @param msg ,     메시지 객체에 담아서 메시지 그룹을 갱신함
     */
    public void updateRecentMsgGrp(Msg msg) {
        // There are nine placeholders, bound in list order. The last two are the group code, once
        // for the unread-count subquery and once for the WHERE clause. Reordering the SET columns
        // means reordering the list below.
        String sql = "UPDATE " + "TBL_MSG_GRP"
                + " SET " + "USER_MSG_ID" + "=?"
                + ", " + "MSG_GRP_NM" + "=?"
                + ", " + "MSG_TEXT" + "=?"
                + ", " + "MSG_GRP_CD" + "=?"
                + ", " + "MSG_ID" + "=?"
                + ", " + "MSG_TYPE" + "=?"
                + ", " + "REG_DATE" + "=?"
                + ", " + "NEW_MSG_CNT" + " = CAST ("
                + "( SELECT COUNT(0) "
                + "FROM "
                + "TBL_MSG"
                + " WHERE " + "READ_YN" + " = 'N' AND " + "MSG_GRP_CD" + " =? )"
                + " AS INTEGER)"
                + " WHERE " + "MSG_GRP_CD" + "=? ";

        ArrayList<String> list = new ArrayList<>();
        list.add(msg.userMsgId);
        list.add(msg.msgGrpNm);
        list.add(msg.msgText);
        list.add(msg.msgGrpCd);
        list.add(msg.msgId);
        list.add(msg.msgType);
        list.add(msg.regDate);
        list.add(msg.msgGrpCd);
        list.add(msg.msgGrpCd);
        statementSQL(sql, list);
    }

    /**
     * <pre>
     * 함수명 : updateNewMsgCnt
     * 기능 : 모든 메시지 그룹의 신규 메시지 개수 업데이트
     * 사용법 : updateNewMsgCnt();
     * </pre>
     */
    public void updateNewMsgCnt() {
        Cursor c = selectMsgGrpList();
        try {
            c.moveToFirst();
            // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs. Each group gets its own UPDATE, which sets NEW_MSG_CNT to that
            // group's unread count.
            while (!c.isAfterLast()) {
                String msgCode = getStringFromCursor(c, "MSG_GRP_CD");
                String sql = "UPDATE "
                        + "TBL_MSG_GRP"
                        + " SET "

                        + "NEW_MSG_CNT" + " = CAST ("
                        + "( SELECT COUNT(0) "
                        + " FROM "
                        + "TBL_MSG"
                        + " WHERE " + "READ_YN" + " = 'N' AND " + "MSG_GRP_CD" + " =? )"
                        + " AS INTEGER)"
                        + " WHERE "
                        + "MSG_GRP_CD" + "=?";
                ArrayList<String> list = new ArrayList<>();
                list.add(String.valueOf(msgCode));
                list.add(String.valueOf(msgCode));
                statementSQL(sql, list);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!c.isClosed())
                c.close();
        }
    }

    /**
     * <pre>
     * 함수명 : updateMsgGrp
     * 기능 : 메시지 그룹 업데이트
     * 사용법 : updateMsgGrp(String msgCode, ContentValues values);
     * </pre>
     *
     * @param msgCode , 업데이트 할 메시지 그룹 코드
     * @param values  , 업데이트할 메시지 정보
     */
    public long updateMsgGrp(String msgCode, ContentValues values) {
        return update("TBL_MSG_GRP", values, "MSG_GRP_CD" + "=?", new String[]{msgCode});
    }

    /**
     * All eight columns are written, including NEW_MSG_CNT from the object. The row is matched by
     * msgGrpCd.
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
     * <pre>
     * 함수명 : deleteMsgGrp
     * 기능 : 메시지 그룹과 해당 그룹의 메시지 삭제
     * 사용법 : deleteMsgGrp(String msgCode);
     * </pre>
     *
     * @param msgCode , msgGrpCd
     */
    public long deleteMsgGrp(String msgCode) {

        long result = 0;

        // The result is the sum of rows deleted from both tables. The group row is removed first,
        // then all of its messages, including those marked deleted.
        result += delete("TBL_MSG_GRP", "MSG_GRP_CD" + "=?", new String[]{msgCode});
        result += delete("TBL_MSG", "MSG_GRP_CD" + "=?", new String[]{msgCode});

        return result;
    }

    public void deleteEmptyMsgGrp() {
        Cursor c = selectMsgGrpList();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String msgCode = getStringFromCursor(c, "MSG_GRP_CD");
            // A group is deleted only when no TBL_MSG row has its code. Rows marked DEL_YN='Y'
            // still count, so a group whose messages are only marked deleted is kept.
            String sql = "DELETE FROM " + "TBL_MSG_GRP"
                    + " WHERE (SELECT COUNT(0) FROM " + "TBL_MSG" + " WHERE " + "MSG_GRP_CD" + " = ?) <= 0 "
                    + " AND " + "MSG_GRP_CD" + " = ?";
            ArrayList<String> list = new ArrayList<>();
            list.add(String.valueOf(msgCode));
            list.add(String.valueOf(msgCode));
            statementSQL(sql, list);
            c.moveToNext();
        }
        c.close();
    }


    /**
     * <pre>
     * 함수명 : selectMsgList
     * 기능 : 삭제되지 않은 메시지 리스트를 페이지 단위로 호출
     * 사용법 : selectMsgList(int page, int row);
     * 결과값 : Cursor
     * </pre>
     *
     * @param page , 페이지 번호(1부터 시작)
     * @param row  , 페이지당 메시지 수
     * @return Cursor
     */
    public Cursor selectMsgList(int page, int row) {

        // Page numbers start at 1. For example, page 3 with row 20 gives LIMIT 20 OFFSET 40, which
        // is rows 41 to 60 in newest-first order. Both values are written into the SQL text rather
        // than bound.
        String sql = "SELECT * "
                + "FROM "
                + "TBL_MSG"
                + " WHERE " + "DEL_YN" + "='N' "
                + "ORDER BY "
                + "" + "REG_DATE" + " DESC, CAST(" + "USER_MSG_ID" + " AS INTEGER) DESC LIMIT "
                + row
                + " OFFSET "
                + (page - 1) * row;

        return rawQuery(sql, null);

    }

    /**
     * <pre>
     * 함수명 : selectMsgList
     * 기능 : 메시지 그룹 코드에 맞는 메시지 리스트를 호출
     * 사용법 : selectMsgList(String msgCode);
     * 결과값 : Cursor
     * </pre>
     *
     * @param msgCode , 메시지 그룹 코드
     * @return Cursor
     */
    public Cursor selectMsgList(String msgCode) {

        String sql = "SELECT * "
                + " FROM "
                + "TBL_MSG"
                + " WHERE " + "MSG_GRP_CD" + "=?"
                + " AND "
                + "DEL_YN" + "='" + "N" + "' "
                + "ORDER BY "
                + "REG_DATE" + " DESC, CAST(" + "USER_MSG_ID" + " AS INTEGER) DESC";

        return rawQuery(sql, new String[]{String.valueOf(msgCode)});
    }

    /**
     * <pre>
     * 함수명 : selectMsgWhereMsgId
     * 기능 : 메시지 ID로 메시지 하나를 가져오는 함수
     * 사용법 : selectMsgWhereMsgId(String msgId);
     * 결과값 : Msg
     * </pre>
     *
     * @return Msg, 없으면 null
     */
    public Msg selectMsgWhereMsgId(String msgId) {
        String sql = "SELECT * "
                + " FROM "
                + "TBL_MSG"
                + " WHERE " + "MSG_ID" + "=?"
                + " AND "
                + "DEL_YN" + "='" + "N" + "'";
        // A null id becomes the text "null". Rows marked deleted are never returned.
        Cursor c = rawQuery(sql, new String[]{String.valueOf(msgId)});
        try {
            if (c.moveToFirst()) {
                return new Msg(c);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * <pre>
     * 함수명 : selectMsgWhereUserMsgId
     * 기능 : userMsgId로 메시지 하나를 가져오는 함수
     * 사용법 : selectMsgWhereUserMsgId(String userMsgId);
     * 결과값 : Msg
     * </pre>
     *
     * @return Msg, 없으면 null
     */
    public Msg selectMsgWhereUserMsgId(String userMsgId) {
        String sql = "SELECT * "
                + " FROM "
                + "TBL_MSG"
                + " WHERE " + "USER_MSG_ID" + "=?"
                + " AND "
                + "DEL_YN" + "='" + "N" + "'";
        Cursor c = rawQuery(sql, new String[]{String.valueOf(userMsgId)});
        try {
            if (c.moveToFirst()) {
                return new Msg(c);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * <pre>
     * 함수명 : selectMinMsgCode
     * 기능 : 메시지 그룹 중에서 가장 낮은 숫자 코드를 찾아서 호출하는 함수
     * 사용법 : selectMinMsgCode();
     * 결과값 : int
     * </pre>
     *
     * @return 가장 낮은 메시지 그룹 코드, 없으면 -1
     */
    public int selectMinMsgCode() {

        // This returns -1 when TBL_MSG_GRP has no rows. A code that does not start with digits
        // casts to 0 and can become the minimum.
        String sql = "SELECT IFNULL(MIN(CAST(" + "MSG_GRP_CD" + " AS INTEGER)), -1)"
                + "  FROM "
                + "TBL_MSG_GRP";
        Cursor c = rawQuery(sql, null);
        // MIN over a whole table always yields exactly one row, so the cursor is read without
        // checking moveToFirst.
        c.moveToFirst();
        int minCode = c.getInt(0);
        c.close();
        return minCode;
    }

    public Cursor selectQuery(String sql) {
        return rawQuery(sql, null);
    }

    /**
     * <pre>
     * 함수명 : insertMsg
     * 기능 : 메시지 추가
     * 사용법 : insertMsg(ContentValues values);
     * </pre>
     *
     * @param values ,    insert할 데이터 값
     */
    public long insertMsg(ContentValues values) {
        return insert("TBL_MSG", null, values);
    }

    /**
     * DEL_YN and READ_YN are stored exactly as given on the object. Nothing fills in a default
     * here.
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
     * <pre>
     * 함수명 : updateMsg
     * 기능 : 메시지 업데이트
     * 사용법 : updateMsg(Msg msg);
     * </pre>
     *
     * @param msg , 업데이트할 메시지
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
        // The code "-1" leaves the stored group code unchanged. A null msgGrpCd throws here before
        // anything is written.
        if (!msg.msgGrpCd.equals("-1")) {
            values.put("MSG_GRP_CD", msg.msgGrpCd);
        }
        values.put("MSG_TYPE", msg.msgType);
        // An empty or missing delYn is stored as "N", so the message stays visible to the
        // DEL_YN='N' queries.
        if (StringUtil.isEmpty(msg.delYn)) {
            values.put("DEL_YN", "N");
        } else {
            values.put("DEL_YN", msg.delYn);
        }
        values.put("READ_YN", msg.readYn);
        values.put("EXPIRE_DATE", msg.expireDate);
        values.put("REG_DATE", msg.regDate);
        // MSG_ID is not part of the values, so it keeps its inserted value. The row is matched by
        // USER_MSG_ID, so every row with that id is overwritten.
        return updateMsg(msg.userMsgId, values);
    }


    public long updateReadMsg(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        // Both ends of the range are inclusive. USER_MSG_ID has INTEGER affinity, so the bound
        // text ids are compared as numbers within the given group.
        String whereClause = "MSG_GRP_CD" + "=? AND " + "USER_MSG_ID" + ">=? AND " + "USER_MSG_ID" + "<=?";
        String[] whereArgs = {msgGrpCd, firstUserMsgId, lastUserMsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    public long updateReadMsgWhereUserMsgId(String userMsgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "USER_MSG_ID" + "=?";
        String[] whereArgs = {userMsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    public long updateReadMsgWhereMsgId(String msgId) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "MSG_ID" + "=?";
        String[] whereArgs = {msgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * <pre>
     * 함수명 : updateMsg
     * 기능 : 메시지 업데이트
     * 사용법 : updateMsg(String userMsgId, ContentValues values);
     * </pre>
     *
     * @param userMsgId,  업데이트할 메시지의 userMsgId
     * @param values , 업데이트할 메시지 ContentValues
     */
    public long updateMsg(String userMsgId, ContentValues values) {
        return update("TBL_MSG", values, "USER_MSG_ID" + "=?", new String[]{userMsgId});
    }

    /**
     * <pre>
     * 함수명 : deleteExpireMsg
     * 기능 : 만료일이 지난 메시지를 삭제 함.
     * 사용법 : deleteExpireMsg();
     * </pre>
     *
     */
    public long deleteExpireMsg() {
        // Both sides drop their last two digits before the comparison. For example, 1234567 / 100
        // = 12345, so two values that differ only in those digits compare as equal and are not
        // deleted. EXPIRE_DATE is TEXT, so it is cast before it is divided.
        Long nowDate = Long.parseLong(DateUtil.getNowDate()) / 100;
        // Rows are removed outright here, including rows already marked DEL_YN='Y'.
        return delete("TBL_MSG", "CAST(" + "EXPIRE_DATE" + " AS LONG) / 100 < CAST(? AS LONG)", new String[]{nowDate + ""});
    }

    /**
     * <pre>
     * 함수명 : deleteUserMsgId
     * 기능 : 해당 userMsgId의 메시지를 삭제 상태로 표시함
     * 사용법 : deleteUserMsgId(String userMsgId);
     * </pre>
     *
     * @param userMsgId ,    삭제할 메시지
     */
    public long deleteUserMsgId(String userMsgId) {
        ContentValues values = new ContentValues();
        // This only marks the row. It stays in TBL_MSG until deleteExpireMsg, deleteMsgGrp or
        // deleteAll removes it.
        values.put("DEL_YN", "Y");
        String whereClause = "USER_MSG_ID" + "=?";
        String[] whereArgs = {userMsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * <pre>
     * 함수명 : deleteMsgId
     * 기능 : 해당 msgId의 메시지를 삭제 상태로 표시함
     * 사용법 : deleteMsgId(String msgId);
     * </pre>
     *
     * @param msgId ,    삭제할 메시지 ID
     */
    public long deleteMsgId(String msgId) {
        ContentValues values = new ContentValues();
        // The row is marked, not removed. Every row with this MSG_ID is marked.
        values.put("DEL_YN", "Y");
        String whereClause = "MSG_ID" + "=?";
        String[] whereArgs = {msgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * <pre>
     * 함수명 : selectLog
     * 기능 : 로그 테이블 조회
     * 사용법 : selectLog(String type, String date);
     * </pre>
     *
     * @param date ,    날짜
     * @param type ,    A(api),P(private)
     */
    public Cursor selectLog(String type, String date) {

        // Rows come back in insertion order because _ID autoincrements.
        String sql = "SELECT * "
                + " FROM "
                + "TBL_LOGS"
                + " WHERE " + "LOG_TYPE_FLAG" + "=?"
                + " AND "
                + "_DATE" + "=?"
                + " ORDER BY _ID ASC ";
        return rawQuery(sql, new String[]{String.valueOf(type), String.valueOf(date)});
    }

    /**
     * <pre>
     * 함수명 : insertLog
     * 기능 : 로그 추가
     * 사용법 : insertLog(Logs logs);
     * </pre>
     */
    public long insertLog(Logs logs) {
        ContentValues values = new ContentValues();
        values.put("_DATE", logs.date);
        values.put("_TIME", logs.time);
        values.put("LOG_TYPE_FLAG", logs.logFlag);
        // Flag "A" stores only the API columns and flag "P" stores only PRIVATELOG. Any other flag
        // stores just the date, time and flag.
        if ("A".equals(logs.logFlag)) {
            values.put("API", logs.api);
            values.put("PARAM", logs.param);
            values.put("RESULT", logs.result);
        } else if ("P".equals(logs.logFlag)) {
            values.put("PRIVATELOG", logs.privateLog);
        }
        return insert("TBL_LOGS", null, values);
    }

    /**
     * <pre>
     * 함수명 : deleteLog
     * 기능 : 로그 삭제
     * 사용법 : deleteLog(String date);
     * </pre>
     *
     * @param date ,    날짜
     */
    public long deleteLog(String date) {
        return delete("TBL_LOGS", "_DATE" + "=?", new String[]{date});
    }


    /**
     * <pre>
     * 함수명 : selectKey
     * 기능 : 데이터 저장 테이블 조회
     * 사용법 : selectKey(String key);
     * </pre>
     *
     * @param key ,    key 값
     */
    public Cursor selectKey(String key) {
        String sql = "SELECT * "
                + " FROM "
                + "TBL_DATA"
                + " WHERE " + "KEY" + "=?";
        return rawQuery(sql, new String[]{String.valueOf(key)});
    }

    /**
     * The result is the number of rows with this key. It is 0 when the key is missing or the read
     * fails, which means the caller should insert rather than update.
     */
    public int selectKeyData(String key) {
        String sql = "SELECT COUNT(0)"
                + " FROM "
                + "TBL_DATA"
                + " WHERE " + "KEY" + "=?";
        Cursor c = rawQuery(sql, new String[]{String.valueOf(key)});
        try {
            if (c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            c.close();
        }
    }

    /**
     * <pre>
     * 함수명 : insertDataValue
     * 기능 : 추가
     * 사용법 : insertDataValue(Data data);
     * </pre>
     *
     * @param data ,    insert할 데이터 값
     */
    public long insertDataValue(Data data) {
        ContentValues values = new ContentValues();

        values.put("KEY", data.key);
        values.put("VALUE", data.value);

        return insertData(values);
    }

    /**
     * <pre>
     * 함수명 : insertData
     * 기능 : 추가
     * 사용법 : insertData(ContentValues values);
     * </pre>
     *
     * @param values ,    insert할 데이터 값
     */
    public long insertData(ContentValues values) {
        return insert("TBL_DATA", null, values);
    }

    /**
     * <pre>
     * 함수명 : updateDataValue
     * 기능 : 데이터 업데이트
     * 사용법 : updateDataValue(String key, String value);
     * </pre>
     *
     * @param key,    업데이트할 key
     * @param value,  업데이트할 value
     */
    public long updateDataValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("VALUE", value);
        String whereClause = "KEY" + "=?";
        String[] whereArgs = {key};
        // Every row with this key is updated, and the return value is how many there were.
        return update("TBL_DATA", values, whereClause, whereArgs);
    }

    /**
     * <pre>
     * 함수명 : selectRowTotalCnt
     * 기능 : 지정된 TABLE 의 전체 ROW COUNT 를 호출
     * 사용법 : selectRowTotalCnt(String tableName);
     * 결과값 : int
     * </pre>
     */
    public int selectRowTotalCnt(String tableName) {
        // The table name is joined into the SQL text unquoted, so it must be an exact existing
        // table name. A failure reads as 0 rows.
        String sql = "SELECT COUNT(0) FROM " + tableName + " ;";
        Cursor c = rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            c.close();
        }
    }


    /**
     * <pre>
     * 함수명 : selectAllEvent
     * 기능 : 이벤트 조회
     * 사용법 : selectAllEvent(int count);
     * </pre>
     */
    public Cursor selectAllEvent(int count) {

        // count is written into the SQL text. The newest rows come first here and in
        // selectAllVisit, while cart and purchase return the oldest first.
        String sql = "SELECT * FROM "
                + "TBL_EVENT"
                + " ORDER BY _id DESC LIMIT "
                + count;

        return rawQuery(sql, null);
    }

    /**
     * <pre>
     * 함수명 : insertEventValue
     * 기능 : 추가
     * 사용법 : insertEventValue(Event event);
     * </pre>
     *
     * @param event,    insert할 데이터 값
     */
    public long insertEventValue(Event event) {
        ContentValues values = new ContentValues();

        values.put("KEY", event.key);
        values.put("VALUE", event.value);

        return insertEvent(values);
    }

    /**
     * <pre>
     * 함수명 : insertEvent
     * 기능 : 이벤트 추가
     * 사용법 : insertEvent(ContentValues values);
     * </pre>
     *
     * @param values ,insert할 데이터 값
     */
    public long insertEvent(ContentValues values) {
        return insert("TBL_EVENT", null, values);
    }

    /**
     * <pre>
     * 함수명 : deleteEvent
     * 기능 : 이벤트 삭제
     * 사용법 : deleteEvent(String id);
     * </pre>
     *
     * @param id ,    삭제할 _id
     */
    public long deleteEvent(String id) {
        // The argument is an _id value. The same holds for deleteVisit, deleteCart and
        // deletePurchase.
        return delete("TBL_EVENT", "_id= ?", new String[]{id});
    }

    /**
     * <pre>
     * 함수명 : selectAllVisit
     * 기능 : 조회
     * 사용법 : selectAllVisit(int count);
     * </pre>
     */
    public Cursor selectAllVisit(int count) {

        String sql = "SELECT * FROM "
                + "TBL_VISIT"
                + " ORDER BY _id DESC LIMIT "
                + count;

        return rawQuery(sql, null);
    }

    /**
     * <pre>
     * 함수명 : insertVisitValue
     * 기능 : 추가
     * 사용법 : insertVisitValue(Visit visit);
     * </pre>
     *
     * @param visit, insert할 데이터 값
     */
    public long insertVisitValue(Visit visit) {
        ContentValues values = new ContentValues();

        values.put("KEY", visit.code);
        values.put("TIME", visit.time);

        return insertVisit(values);
    }

    /**
     * <pre>
     * 함수명 : insertVisit
     * 기능 : 추가
     * 사용법 : insertVisit(ContentValues values);
     * </pre>
     *
     * @param values ,insert할 데이터 값
     */
    public long insertVisit(ContentValues values) {
        return insert("TBL_VISIT", null, values);
    }

    /**
     * <pre>
     * 함수명 : deleteVisit
     * 기능 : 삭제
     * 사용법 : deleteVisit(String id);
     * </pre>
     *
     * @param id ,    삭제할 _id
     */
    public long deleteVisit(String id) {
        return delete("TBL_VISIT", "_id= ?", new String[]{id});
    }

    /**
     * <pre>
     * 함수명 : selectAllCart
     * 기능 : 조회
     * 사용법 : selectAllCart(int count);
     * </pre>
     */
    public Cursor selectAllCart(int count) {

        String sql = "SELECT * FROM "
                + "TBL_CART"
                + " ORDER BY _id ASC LIMIT "
                + count;

        return rawQuery(sql, null);
    }

    /**
     * <pre>
     * 함수명 : insertCartValue
     * 기능 : 추가
     * 사용법 : insertCartValue(Cart cart);
     * </pre>
     *
     * @param cart ,    insert할 데이터 값
     */
    public long insertCartValue(Cart cart) {
        ContentValues values = new ContentValues();

        values.put("KEY", cart.code);
        values.put("QUANTITY", cart.quantity);
        values.put("TIME", cart.time);

        return insertCart(values);
    }

    /**
     * <pre>
     * 함수명 : insertCart
     * 기능 : 추가
     * 사용법 : insertCart(ContentValues values);
     * </pre>
     *
     * @param values ,insert할 데이터 값
     */
    public long insertCart(ContentValues values) {
        return insert("TBL_CART", null, values);
    }

    /**
     * <pre>
     * 함수명 : deleteCart
     * 기능 : 삭제
     * 사용법 : deleteCart(String id);
     * </pre>
     *
     * @param id ,    삭제할 _id
     */
    public long deleteCart(String id) {
        return delete("TBL_CART", "_id= ?", new String[]{id});
    }


    /**
     * <pre>
     * 함수명 : selectAllPurchase
     * 기능 : 조회
     * 사용법 : selectAllPurchase(int count);
     * </pre>
     */
    public Cursor selectAllPurchase(int count) {

        String sql = "SELECT * FROM "
                + "TBL_PURCHASE"
                + " ORDER BY _id ASC LIMIT "
                + count;

        return rawQuery(sql, null);
    }

    /**
     * <pre>
     * 함수명 : insertPurchaseValue
     * 기능 : 추가
     * 사용법 : insertPurchaseValue(Purchase purchase);
     * </pre>
     *
     * @param purchase,insert할 데이터 값
     */
    public long insertPurchaseValue(Purchase purchase) {
        ContentValues values = new ContentValues();
        values.put("KEY", purchase.code);
        values.put("QUANTITY", purchase.quantity);
        values.put("UNITS", purchase.units);
        values.put("TIME", purchase.time);

        return insertPurchase(values);
    }

    /**
     * <pre>
     * 함수명 : insertPurchase
     * 기능 : 추가
     * 사용법 : insertPurchase(ContentValues values);
     * </pre>
     *
     * @param values ,insert할 데이터 값
     */
    public long insertPurchase(ContentValues values) {
        return insert("TBL_PURCHASE", null, values);
    }

    /**
     * <pre>
     * 함수명 : deletePurchase
     * 기능 : 삭제
     * 사용법 : deletePurchase(String id);
     * </pre>
     *
     * @param id ,    삭제할 _id
     */
    public long deletePurchase(String id) {
        return delete("TBL_PURCHASE", "_id= ?", new String[]{id});
    }

    /**
     * <pre>
     * 함수명 : selectLoginCheck
     * 기능 : 등록된 아이디와 입력한 아이디 비교 함수
     *  true = 로그인 아이디가 변경 함
     *  false = 로그인 아이디가 변경 안됨
     * 사용법 : selectLoginCheck(String id);
     * </pre>
     */
    public Boolean selectLoginCheck(String id) {
        return selectLoginCheck(id, "TBL_LOGIN_CHECK");
    }

    /**
     * The table name is placed into the SQL text as is, so it must be an exact table name with
     * CUST_ID and DATE columns. The result is true when the cursor is null, when the table has no
     * rows, or when reading fails. So a first login or an error is treated as a changed id.
     */
    public Boolean selectLoginCheck(String id, String strTableName) {
        String sql = "SELECT *"
                + " FROM "
                + strTableName
                + " ORDER BY "
                + "DATE" + " DESC ";
        Cursor c = rawQuery(sql, null);

        Boolean state = true;

        if (c == null) {
            return state;
        }

        try {

            // 커서를 이동하지 않으므로 항상 가장 최근 등록된 id와 비교함
            c.moveToFirst();

            // The loop runs once per row but always reads the first row, so the result depends
            // only on the row with the greatest DATE. DATE is TEXT, so "greatest" means the last
            // in text order.
            for (int i = 0; i < c.getCount(); i++) {
                LoginCheck lCheck = new LoginCheck(c);
                // 등록된 id와 같으면 변경되지 않음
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
     * <pre>
     * 함수명 : insertLoginId
     * 기능 : 로그인 id 등록
     * 사용법 : insertLoginId
     * </pre>
     */
    public long insertLoginId(LoginCheck loginCheck) {
        return insertLoginId(loginCheck, "TBL_LOGIN_CHECK");
    }

    public long insertLoginId(LoginCheck loginCheck, String strTableName) {
        ContentValues values = new ContentValues();
        values.put("CUST_ID", loginCheck.custid);
        values.put("DATE", loginCheck.date);

        return insertLoginId(values, strTableName);
    }

    public long insertLoginId(ContentValues values) {
        return insert("TBL_LOGIN_CHECK", null, values);
    }

    public long insertLoginId(ContentValues values, String strTableName) {
        return insert(strTableName, null, values);
    }


    public static String getStringFromCursor(Cursor c, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing, rather
        // than returning -1.
        return c.getString(c.getColumnIndexOrThrow(columnName));
    }

    public void showAllTable(String... tables) {
        for (String tableName : tables) {
            CLog.d("-----------------------------------table name:" + tableName + "-----------------------------------");
            // With all arguments null, the query returns every column and every row. The whole
            // table is written to the debug log, one line per row.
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
            c.close();
        }
    }


}

/*
 * Holds one TBL_MSG_GRP row as strings, filled by name from a cursor's current row or left at
 * defaults.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 * 메시지 그룹 Bean (TBL_MSG_GRP)<br>
 */
public class MsgGrp {
    // 테이블명
    public static final String TABLE_NAME = "TBL_MSG_GRP";

    public String id = "";
    public String userMsgId = "";
    public String msgGrpNm = "";
    public String msgText = "";
    public String msgGrpCd = "";
    public String msgId = "";
    public String msgType = "";
    /**
     * Count kept as a string; "0" is the default until a row is read.
     */
    public String newMsgCnt = "0";
    public String regDate = "";

    public MsgGrp() {};

    /**
     * Every column must be in the cursor, or getColumnIndexOrThrow throws.
     */
    public MsgGrp(Cursor c) {
        this.id = c.getString(c.getColumnIndexOrThrow("_id"));
        this.userMsgId = c.getString(c.getColumnIndexOrThrow("USER_MSG_ID"));
        this.msgGrpNm = c.getString(c.getColumnIndexOrThrow("MSG_GRP_NM"));
        this.msgText = c.getString(c.getColumnIndexOrThrow("MSG_TEXT"));
        this.msgGrpCd = c.getString(c.getColumnIndexOrThrow("MSG_GRP_CD"));
        this.msgId = c.getString(c.getColumnIndexOrThrow("MSG_ID"));
        this.msgType = c.getString(c.getColumnIndexOrThrow("MSG_TYPE"));
        this.newMsgCnt = c.getString(c.getColumnIndexOrThrow("NEW_MSG_CNT"));
        this.regDate = c.getString(c.getColumnIndexOrThrow("REG_DATE"));
    }
}

/*
 * Holds one TBL_MSG row as strings. The cursor constructor copies the current row's columns by
 * name, and the no-argument one leaves every field "".
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 * 메시지 Bean (TBL_MSG)<br>
 */
public class Msg {
    // 테이블명
    public static final String TABLE_NAME = "TBL_MSG";

    /**
     * The "_id" column is kept as a String like every other field.
     */
    public String id = "";
    public String userMsgId = "";
    public String msgGrpNm = "";
    public String appLink = "";
    public String iconName = "";
    public String msgId = "";
    public String pushTitle = "";
    public String pushMsg = "";
    public String msgText = "";
    public String map1 = "";
    public String map2 = "";
    public String map3 = "";
    public String msgType = "";
    public String readYn = "";
    public String delYn = "";
    public String expireDate = "";
    public String regDate = "";
    public String msgGrpCd = "";

    public Msg() {};

    /**
     * Reads the cursor's current row; the caller positions the cursor first. A query missing any
     * of these columns makes getColumnIndexOrThrow throw IllegalArgumentException before the bean
     * is complete.
     */
    public Msg(Cursor c) {
        this.id = c.getString(c.getColumnIndexOrThrow("_id"));
        this.userMsgId = c.getString(c.getColumnIndexOrThrow("USER_MSG_ID"));
        this.msgGrpNm = c.getString(c.getColumnIndexOrThrow("MSG_GRP_NM"));
        this.appLink = c.getString(c.getColumnIndexOrThrow("APP_LINK"));
        this.iconName = c.getString(c.getColumnIndexOrThrow("ICON_NAME"));
        this.msgId = c.getString(c.getColumnIndexOrThrow("MSG_ID"));
        this.pushTitle = c.getString(c.getColumnIndexOrThrow("PUSH_TITLE"));
        this.pushMsg = c.getString(c.getColumnIndexOrThrow("PUSH_MSG"));
        this.msgText = c.getString(c.getColumnIndexOrThrow("MSG_TEXT"));
        this.map1 = c.getString(c.getColumnIndexOrThrow("MAP1"));
        this.map2 = c.getString(c.getColumnIndexOrThrow("MAP2"));
        this.map3 = c.getString(c.getColumnIndexOrThrow("MAP3"));
        this.msgType = c.getString(c.getColumnIndexOrThrow("MSG_TYPE"));
        this.readYn = c.getString(c.getColumnIndexOrThrow("READ_YN"));
        this.delYn = c.getString(c.getColumnIndexOrThrow("DEL_YN"));
        this.expireDate = c.getString(c.getColumnIndexOrThrow("EXPIRE_DATE"));
        this.regDate = c.getString(c.getColumnIndexOrThrow("REG_DATE"));
        this.msgGrpCd = c.getString(c.getColumnIndexOrThrow("MSG_GRP_CD"));
    }
}

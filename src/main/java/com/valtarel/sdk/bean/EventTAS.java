/*
 * Describes one row of TBL_EVENT, a key/value table with an autoincrement integer _id. Objects
 * built with the empty constructor keep id "-1" and empty strings. The Cursor constructor reads
 * the current row by column name, taking even the integer id as a String.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 * DB Bean<br>
 */
public class EventTAS {
    // 테이블명
    public static final String TABLE_NAME = "TBL_EVENT";

    // ID 필드명
    public static final String _ID = "_id";
    // 키 필드명
    public static final String KEY = "KEY";
    // 이벤트 필드명
    public static final String VALUE = "VALUE";

    // Event Table create 문
    public static final String CREATE_EVENT =
            "CREATE TABLE " + TABLE_NAME + "( "
                    + _ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY  + " TEXT, "
                    + VALUE  + " TEXT );";

    // id
    public String id = "-1";
    // key
    public String key = "";
    // value
    public String value = "";

    public EventTAS() {};

    public EventTAS(Cursor c) {
        this.id = c.getString(c.getColumnIndexOrThrow(_ID));
        this.key = c.getString(c.getColumnIndexOrThrow(KEY));
        this.value = c.getString(c.getColumnIndexOrThrow(VALUE));
    }
}

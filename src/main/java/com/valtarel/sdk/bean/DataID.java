/*
 * Describes one row of the TBL_DATA_ID key/value table, whose two columns are both TEXT and have
 * no primary key. The Cursor constructor reads the cursor's current row by column name and throws
 * if a column is absent.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 * DB Bean<br>
 */
public class DataID {
    // 테이블명
    public static final String TABLE_NAME = "TBL_DATA_ID";

    // 키 필드명
    public static final String KEY = "KEY";
    // 값 필드명
    public static final String VALUE = "VALUE";

    // Data ID Table create 문
    public static final String CREATE_DATA =
            "CREATE TABLE " + TABLE_NAME + "( "
                    + KEY  + " TEXT, "
                    + VALUE  + " TEXT );";

    // key
    public String key = "";
    // value
    public String value = "";

    public DataID() {};

    public DataID(Cursor c) {
        this.key = c.getString(c.getColumnIndexOrThrow(KEY));
        this.value = c.getString(c.getColumnIndexOrThrow(VALUE));
    }
}

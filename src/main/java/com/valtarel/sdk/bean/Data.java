/*
 * Holds one key/value row of TBL_DATA; the cursor constructor reads both columns by name from the
 * current row.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 * DB Bean<br>
 */
public class Data {
    // 테이블명
    public static final String TABLE_NAME = "TBL_DATA";

    // 키 필드명
    public static final String KEY = "KEY";
    // 값 필드명
    public static final String VALUE = "VALUE";

    // key
    public String key = "";
    // value
    public String value = "";

    public Data() {};

    public Data(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent from the
        // query.
        this.key = c.getString(c.getColumnIndexOrThrow(KEY));
        this.value = c.getString(c.getColumnIndexOrThrow(VALUE));
    }
}

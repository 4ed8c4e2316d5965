package com.valtarel.sdk.common.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valtarel.sdk.bean.Data;
import com.valtarel.sdk.db.APMSDB;

public class DataKeyUtil {

	/**
	 * The value of the first row with this key; "" when there is none or it is null.
	 */
	public static String getDBKey(Context con, String key) {
		APMSDB db = APMSDB.getInstance(con);
		Cursor c = db.selectKey(key);
		String value = "";

		if (c == null) {
			Log.e("DataKeyUtil", "getDBKey: Cursor null");
			return value;
		}

		try {
			if (c.moveToFirst()) {
				Data data = new Data(c);
				if (data.value != null) {
					value = data.value;
				}
			}
		} catch (Exception e) {
		} finally {
			c.close();
			c = null;
		}

		return value;
	}

	/**
	 * Updates the rows with this key, or adds one when there is none.
	 */
	public static void setDBKey(Context con, String key, String value) {
		APMSDB db = APMSDB.getInstance(con);

		if (db.selectKeyData(key) > 0) {
			db.updateDataValue(key, value);
		} else {
			Data data = new Data();
			data.key = key;
			data.value = value;
			db.insertDataValue(data);
		}
	}
}

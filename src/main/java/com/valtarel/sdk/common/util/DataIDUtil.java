package com.valtarel.sdk.common.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valtarel.sdk.bean.DataID;
import com.valtarel.sdk.db.TASDB;

public class DataIDUtil {

	/**
	 * The id is stored as both key and value, and only if no row returned for it already has that
	 * value.
	 */
	public static void addDBID(Context con, String id) {
		TASDB db = TASDB.getInstance(con);
		Cursor c = null;
		
		if (db.selectIDData(id) > 0) {
			
			c = db.selectID(id);
			boolean isExist = false;
			
			// a fresh cursor starts before the first row, so moveToNext visits every row
			while(c.moveToNext()){
				DataID data = new DataID(c);
				if(id.equals(data.value)) {
					isExist = true;
					break;
				}				
			}
			
			if(!isExist) {
				DataID data = new DataID();
				data.key = id;
				data.value = id;
				db.insertDataValue(data);
			}
			
			c.close();
			c = null;
		} else {
			DataID data = new DataID();
			data.key = id;
			data.value = id;
			db.insertDataValue(data);
		}
	}

	public static boolean getDBIDExist(Context con, String id) {
		TASDB db = TASDB.getInstance(con);
		Cursor c = db.selectID(id);
		boolean isExist = false;

		if (c == null) {
			Log.e("DataKeyUtil", "getDBKey: Cursor null");
			return isExist;
		}

		try {
			// Every row is compared, as in addDBID. Any failure reading them leaves the result false.
			while(!isExist && c.moveToNext()) {
				DataID data = new DataID(c);
				if(id.equals(data.value)) {
					isExist = true;
				};
			}
		} catch (Exception e) {
		} finally {
			c.close();
			c = null;
		}
		
		return isExist;
	}
}

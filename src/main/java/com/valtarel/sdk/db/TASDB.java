/*
 * Stores SDK event records and key/value data-ID records in a local SQLite database named
 * tas_1.0.db, reached through one lazily created shared instance. Events go into TBL_EVENT, whose
 * autoincrement _id lets callers read them back with selectAllRow and remove them one at a time
 * with deleteEvent. TBL_DATA_ID rows can be counted by key, inserted and updated. Each helper
 * builds an SQL string or ContentValues and passes it to the query, insert, update and delete
 * methods inherited from EDBAdapter.
 */
package com.valtarel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarel.sdk.bean.DataID;
import com.valtarel.sdk.bean.EventTAS;
import com.valtarel.sdk.common.db.EDBAdapter;
import com.valtarel.sdk.common.util.CLog;

/**
 * 
 * <pre>
 * APMS SDK Database class
 * MAIN DATABASE
 * </pre>
 */
public class TASDB extends EDBAdapter {
	
	private static TASDB instance;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so the
	 * context passed on later calls is ignored.
	 */
	public static TASDB getInstance(Context _con) {
		if (instance == null) instance = new TASDB(_con);
		
		return instance;
	}
	
	private TASDB(Context _con) {
		super(_con);
		
		// These are assigned after super(_con) returns, so superclass code sees them only if it
		// reads them after this constructor.
		DATABASE_NAME = "tas_1.0.db";
		DATABASE_VERSION = 1;
	}

	@Override
	protected void onDBCreate(SQLiteDatabase _db) {
		CLog.i("onDBCreate");
		// TBL_DATA_ID has no key or unique constraint, so several rows may share one KEY.
		_db.execSQL("CREATE TABLE TBL_EVENT( _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, VALUE TEXT );");
		
		_db.execSQL("CREATE TABLE TBL_DATA_ID( KEY TEXT, VALUE TEXT );");
	}

	@Override
	protected void onDBUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		CLog.i("onUpgrade:Upgrading database from version " + _oldVersion + " to " + _newVersion);
		
		// An upgrade drops both tables before recreating them, so every stored event and data-ID
		// row is lost.
		_db.execSQL("DROP TABLE IF EXISTS TBL_EVENT");
		_db.execSQL("DROP TABLE IF EXISTS TBL_DATA_ID");
		onDBCreate(_db);
	}

	@Override
	protected void printError(Exception _ex) {
		CLog.e("printError:" + _ex.getMessage());
		_ex.printStackTrace();
	}
	
	/**
	 * Empty tables of DB method.
	 * <pre>delete rows of TBL_EVENT.</pre>
	 */
	public void deleteAll() {
		// A null where clause removes every row, but only from TBL_EVENT; TBL_DATA_ID is left as
		// it is.
		delete("TBL_EVENT", null, null);
	}
	
	/**
	 * Collect selected row count method.
	 * <pre>Collect total count in selected query.</pre>
	 * @param _tableName		Collect from table name.
	 * @return				total count.
	 */
	public int selectRowTotalCnt(String _tableName) {
		final StringBuilder sb = new StringBuilder("SELECT COUNT(0) FROM ");;
		// The name is appended as is, so for TBL_EVENT the query reads SELECT COUNT(0) FROM
		// TBL_EVENT ;.
		sb.append(_tableName);
		sb.append(" ;");
		
		final Cursor c = rawQuery(sb.toString(), null);
		// Returns 0 when the cursor has no row or reading fails, and the finally block closes the
		// cursor even after a return.
		try {
			if (c.moveToFirst()) {
				return c.getInt(0);
			} else {
				return 0;
			}
		} catch (Exception _ex) {
			return 0;
		} finally {
			c.close();
		}
	}
	/**
	 * TAS Event selection method
	 * <pre>Select all rows in TBL_EVENT</pre>
	 * @return		Cursor.
	 */
	public Cursor selectAllRow() {
		final StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM TBL_EVENT");
		// The cursor is returned open with columns _id, KEY and VALUE, and the caller must close
		// it.
		return rawQuery(sb.toString(), null);
	}
	
	/**
	 * TAS Event insertion method 
	 * <pre>Insert params to TBL_EVENT.</pre>
	 * @param eventTas		Event key and value.
	 * @return				inserted key.
	 */
	public long insertEventValue(EventTAS eventTas) {
		ContentValues cv = new ContentValues();
		cv.put("KEY", eventTas.key);
		cv.put("VALUE", eventTas.value);
		
		return insertEvent(cv);
	}
	public long insertEvent(ContentValues _values) {
		return insert("TBL_EVENT", null, _values);
	}
	public long deleteEvent(String _id) {
		// The id is bound as text to the placeholder, so "5" removes only the row whose _id is 5.
		return delete("TBL_EVENT", "_id= ?", new String[]{_id});
	}
	
	/**
	 * value get from cursor method
	 * <pre>Cursor column get string.</pre>
	 * @param _cursor		Cursor.
	 * @param _column		column name.
	 * @return				string
	 */
	public static String getStringFromCursor(Cursor _cursor, String _column) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, and the
		// cursor must already sit on a row.
		return _cursor.getString(_cursor.getColumnIndexOrThrow(_column));
	}
	
	public Cursor selectID(String _key) {
		final StringBuilder sb = new StringBuilder();
		sb.append("SELECT *  FROM TBL_DATA_ID WHERE KEY=?");
		
		// The cursor is returned open, and the caller must close it.
		return rawQuery(sb.toString(), new String[]{String.valueOf(_key)});
	}
	public int selectIDData(String _key) {
		final StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(0) FROM TBL_DATA_ID WHERE KEY=?");
		
		final Cursor cs = rawQuery(sb.toString(), new String[]{String.valueOf(_key)});
		if(cs == null) {
			return 0;
		}
		try {
			// Returns how many rows carry _key, or 0 on a null cursor, an empty result or an
			// error. A count of 0 tells the caller to insert rather than update.
			if (cs.moveToFirst()) {
				return cs.getInt(0);
			} else {
				return 0;
			}
		} catch (Exception _ex) {
			return 0;
		} finally {
			cs.close();
		}
	}
	
	public long insertDataValue(DataID data) {
		ContentValues cv = new ContentValues();
		cv.put("KEY", data.key);
		cv.put("VALUE", data.value);
		
		return insertIDData(cv);
	}
	public long insertIDData(ContentValues _values) {
		return insert("TBL_DATA_ID", null, _values);
	}
	public long updateIDDataValue(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("VALUE", value);
		
		final String whereClause = "KEY=?";
		final String[] whereArgs = {key};
		// Changes VALUE in every row whose KEY matches. A key that was never inserted matches no
		// row, so insertDataValue must run first.
		return update("TBL_DATA_ID", cv, whereClause, whereArgs);
	}
	
	/**
	 * DB show method
	 * <pre>
	 * Showing DB with logcat.
	 * </pre>
	 * @param _tableNames	table names to show
	 */
	public void showAllTable(final String... _tableNames) {
		for (final String _tableName : _tableNames) {
			CLog.d("-----------------------------------" + "table name:"+ _tableName + "-----------------------------------");
			// Queries all columns and logs the column names, then one line per row. For example, a
			// row with 3, a, b is logged as 3|a|b|.
			final Cursor cs = query(_tableName, null, null, null, null, null, null);
			
			CLog.d("======== column ========");
			final StringBuilder sb = new StringBuilder();
			for (String _column : cs.getColumnNames()) {
				sb.append(_column + "|");
			}
			CLog.d(sb.toString());

			CLog.d("========  data  ========");
			while (cs.moveToNext()) {
				StringBuilder _sb = new StringBuilder();
				for (String _column : cs.getColumnNames()) {
					_sb.append(getStringFromCursor(cs, _column) + "|");
				}
				CLog.d(_sb.toString() + "\n");
			}
			cs.close();
			CLog.d("----------------------------------------------------------------------");
			CLog.d(" ");
		}
	}
}

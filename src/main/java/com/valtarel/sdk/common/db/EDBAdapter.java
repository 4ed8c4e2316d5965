package com.valtarel.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * SQlite Wrapping Class<br>
 */
public abstract class EDBAdapter {

    /**
     * Used by every operation to reopen the database when needed.
     */
    private final Context mContext;

	// Database Helper
	private EDBOpenHelper mHelper;
	
	// Database Instance
	private SQLiteDatabase mDB;
	
	// DB OpenHelper 상속
	public class EDBOpenHelper extends SQLiteOpenHelper {

		public EDBOpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}
		
		public EDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			onDBCreate(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs when DATABASE_VERSION is above the version stored in the file.
			onDBUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Each subclass sets its own in its constructor, before the first open, because the helper
	 * reads them only when it is built.
	 */
	protected String DATABASE_NAME		= "default.db";			// default SQLite DB명
	protected int DATABASE_VERSION		= 1;					// default 버전
	
	/**
	 * 생성자
	 */
	protected EDBAdapter(Context context) {
		mContext = context;
	}

	/**
	 * DB open
	 * @param context
	 */
	protected void open(Context context) {
        // Keeps one connection open; a new helper is built only when there is none or it was
        // closed.
        if (mDB == null || !mDB.isOpen()) {
            mHelper = new EDBOpenHelper(context, DATABASE_NAME, DATABASE_VERSION);
            mDB = mHelper.getWritableDatabase();
        }
	}

    // DB 연결은 닫지 않고 유지함
    private void close() {
	}

	/**
	 * Gets every exception the methods below catch; none is rethrown.
	 */
	protected abstract void printError(Exception e);				// DB 에러처리 메소드

	protected abstract void onDBCreate(SQLiteDatabase db);			// table create 처리 메소드
	
	protected abstract void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);		// table update 처리 메소드
	
	/**
	 * INSERT
	 * @param table 테이블명
	 * @param nullColumnHack 
	 * @param values 삽입할 데이터
	 */
	protected long insert(String table, String nullColumnHack, ContentValues values) {
		// -1 comes either from SQLiteDatabase.insert failing or from a caught exception; callers
		// cannot tell which.
		try {
			open(mContext);
			return mDB.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
		return -1;
	}

	/**
	 * UPDATE
	 * @param table 테이블명
	 * @param values 변경할 데이터
	 * @param whereClause 변경할 항목의 조건문
	 * @param whereArgs 변경할 항목의 값
	 * @return
	 */
	protected long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Number of rows changed, or -1 after a caught exception.
		try {
			open(mContext);
			return mDB.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
		return -1;
	}

	/**
	 * DELETE
	 * @param table 테이블명
	 * @param whereClause 삭제할 항목의 조건문
	 * @param whereArgs 삭제할 항목의 값
	 * @return
	 */
	protected long delete(String table, String whereClause, String[] whereArgs) {
		// Number of rows deleted, or -1 after a caught exception.
		try {
			open(mContext);
			return mDB.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
		return -1;
	}
	
	/**
	 * execSQL
	 * @param sql
	 */
	protected void execSQL(String sql) {
		try {
			open(mContext);
			mDB.execSQL(sql);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
	}

	/**
	 * execSQL
	 * @param sql
	 * @param bindArgs bind
	 */
	protected void execSQL(String sql, Object[] bindArgs) {
		try {
			open(mContext);
			mDB.execSQL(sql, bindArgs);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
	}

	/**
	 * statementSQL
	 * @param sql
	 * @param list
	 */
	protected void statementSQL(String sql, ArrayList<String> list) {
		// Items bind in order to placeholders 1..n, so the list must match the statement. A null
		// item makes bindString throw, and it goes to printError.
		SQLiteStatement stmt = null;
		try {
			open(mContext);
			
			stmt = mDB.compileStatement(sql);

			for(int i = 0; i < list.size(); i++){
				stmt.bindString(i + 1, list.get(i));
			}
			
			stmt.execute();
			
		} catch (Exception e) {
			printError(e);
		} finally {
			if (stmt != null) stmt.close();
			close();
		}
	}

	/**
	 * SQL 실행(SELECT에서만 사용)
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	protected Cursor rawQuery(String sql, String[] selectionArgs) {
		// Returns null on error, so callers must check. The caller owns and must close the cursor;
		// close() here does nothing, so the database stays open while the cursor is read.
		try {
			open(mContext);
			return mDB.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
		return null;
	}
	
	/**
	 * 쿼리
	 * @param table 테이블명
	 */
	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// Same null-on-error rule and caller ownership of the cursor as rawQuery.
		try {
			open(mContext);
			return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
		return null;
	}
}

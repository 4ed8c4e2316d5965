package com.valtarel.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * 
 * SqLite 처리 클래스
 */
public abstract class EDBAdapter {
	/** Database 설정 */
	protected static int DATABASE_VERSION = 1;
	/**
	 * These are static, so every subclass in the process shares one name and version. They are
	 * read when open creates the helper, so set them before the first query.
	 */
	protected static String DATABASE_NAME = "default.db";
	
	private final Context mContext;
	private EDBOpenHelper mHelper;
	private SQLiteDatabase mDB;
	
	/**
	 * constructor
	 *
	 * @param context
	 */
	protected EDBAdapter(Context context) {
		// Every query method passes this stored context to open.
		mContext = context;
	}
	
	/**
	 * DB 얻기
	 * @param context
	 */
	protected void open(Context context)
	{
		// Reopens only when no database is held or it was closed elsewhere. Otherwise the same
		// connection is reused across calls.
		if(mDB==null || !mDB.isOpen())
		{
			mHelper = new EDBOpenHelper(context, DATABASE_NAME, DATABASE_VERSION);
			mDB = mHelper.getWritableDatabase();
		}
	}
	
	/**
	 * DB 닫기 (DB는 열린 상태로 유지)
	 */
	private void close(){
	}
	
	/**
	 * Helper class for opening, creating, and upgrading the database.
	 */
	public class EDBOpenHelper extends SQLiteOpenHelper
	{
		public EDBOpenHelper(Context context, String name, int version)
		{
			super(context, name, null, version);
		}
		
		public EDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when the database file does not exist yet, so table creation belongs in
			// onDBCreate.
			onDBCreate(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Runs when DATABASE_VERSION is higher than the stored version. The subclass must
			// migrate the tables there.
			onDBUpgrade(db, oldVersion, newVersion);
		}
	}
	
	/**
	 * 오류 발생 시 처리 루틴
	 * @param e
	 */
	protected abstract void printError(Exception e);
	
	/**
	 * DB 생성 시점에 발생 이벤트
	 * @param db
	 */
	protected abstract void onDBCreate(SQLiteDatabase db);
	
	/**
	 * DB Upgrade 시 발생 이벤트
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	protected abstract void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	/**
	 * SQL insert 실행
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return insert된 row의 id, 오류 시 -1
	 */
	protected long insert(String table, String nullColumnHack, ContentValues values) {
		// -1 is returned both when insert itself reports failure and when an exception was passed
		// to printError.
		long result = -1;
		try{
			open(mContext);
			result = mDB.insert(table, nullColumnHack, values);
		}catch(Exception e){
			printError(e);
		}finally{
			close();
		}
		return result;
	}
	
	/**
	 * SQL update 실행
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return update된 row 수, 오류 시 -1
	 */
	protected long update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		// Returns the affected row count, which is 0 when nothing matched, or -1 after an
		// exception.
		long result = -1;
		try
		{
			open(mContext);
			result = mDB.update(table, values, whereClause, whereArgs);
		}catch(Exception e){
			printError(e);
		}finally{
			close();
		}
		return result;
	}
	
	/**
	 * SQL delete 실행
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return delete된 row 수, 오류 시 -1
	 */
	protected long delete(String table, String whereClause, String[] whereArgs)
	{
		long result = -1;
		try
		{
			open(mContext);
			result = mDB.delete(table, whereClause, whereArgs);
		}catch(Exception e){
			printError(e);
		}finally{
			close();
		}
		return result;
	}
	
	/**
	 * SQL execute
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
	 * SQL execute 
	 * @param sql
	 * @param arr
	 */
	protected void execSQL(String sql, Object[] arr) {
		try {
			open(mContext);
			mDB.execSQL(sql, arr);
		} catch (Exception e) {
			printError(e);
		} finally {
			close();
		}
	}

	/**
	 * 바인딩 변경되는 쿼리문 처리
	 * 
	 * @param sql
	 * @param val
	 */
	protected void statementSQL(String sql, ArrayList<String> val) {

		SQLiteStatement sqlState = null;
		try {
			open(mContext);
			sqlState = mDB.compileStatement(sql);

			// Parameters are bound from index 1 in list order, so val needs one string per '?'. A
			// null list or element ends in printError.
			for (int i = 0; i < val.size(); i++) {
				sqlState.bindString(i + 1, val.get(i));
			}

			sqlState.execute();
		} catch (Exception e) {
			printError(e);
		} finally {
			if (sqlState != null) sqlState.close();
			close();
		}

	}
	
	/**
	 * SQL select 처리
	 * @param sql
	 * @param selectionArgs
	 * @return 오류 시 null
	 */
	protected Cursor rawQuery(String sql, String[] selectionArgs){
		// Returns null after an error, so callers must check before reading.
		Cursor cur = null;
		try
		{
			open(mContext);
			cur = mDB.rawQuery(sql, selectionArgs);
		}catch(Exception e){
			printError(e);
		}finally{
			// close() does nothing, so the returned cursor stays usable. The caller must close it.
			close();
		}
		return cur;
	}
	
	/**
	 * SQL select 처리
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return 오류 시 null
	 */
	protected Cursor query(String table, String[] columns, String selection, 
			String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		// Returns null after an error, and the cursor is left for the caller to close.
		Cursor cur = null;
		try
		{
			open(mContext);
			cur = mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		}catch(Exception e){
			printError(e);
		}finally{
			close();
		}
		return cur;
	}
}

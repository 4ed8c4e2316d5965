/*
 * Maps one TBL_EVENT key/value row: constants give the column names and the CREATE TABLE
 * statement, and the constructors fill string fields with defaults or from a Cursor's current row.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 *
 * 이벤트 Bean
 */
public class Event {

	public static final String TABLE_NAME = "TBL_EVENT";
	public static final String _ID = "_id";      	//id
	public static final String KEY = "KEY";      	//key
	public static final String VALUE = "VALUE";     //value
	public static final String CREATE_EVENT =
		"CREATE TABLE "+TABLE_NAME+"( "
		+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		+KEY+" TEXT, "
		+VALUE+" TEXT "
		+");";
	
	public String id;
	public String key;
	public String value;
	
	public Event(){
		this.id = "-1";
		this.key = "";
		this.value = "";
	}
	
	/**
	 * Reads the integer _id as text; a missing column makes getColumnIndexOrThrow throw.
	 */
	public Event(Cursor cur){
		this.id = cur.getString(cur.getColumnIndexOrThrow(_ID));
		this.key = cur.getString(cur.getColumnIndexOrThrow(KEY));
		this.value = cur.getString(cur.getColumnIndexOrThrow(VALUE));
	}
}

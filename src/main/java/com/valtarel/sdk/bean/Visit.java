/*
 * Maps one TBL_VISIT row of code and time; the constructors fill the string fields with defaults
 * or from a Cursor's current row.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 *
 * 방문 Bean
 */
public class Visit {
	
	public static final String TABLE_NAME = "TBL_VISIT";
	public static final String _ID = "_id";      	//id
	public static final String CODE = "KEY";      	//코드
	public static final String TIME = "TIME";      	//시간
	public static final String CREATE_VISIT =
		"CREATE TABLE "+TABLE_NAME+"( "
		+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		+CODE+" TEXT, "
		+TIME+" TEXT "
		+");";
	
	public String id;
	public String code;
	public String time;
	
	/**
	 * An id of "-1" cannot match a stored row, since AUTOINCREMENT ids start at 1.
	 */
	public Visit(){
		this.id = "-1";
		this.code = "";
		this.time = "";
	}
	
	/**
	 * A missing column makes this constructor throw.
	 */
	public Visit(Cursor cur){
		this.id = cur.getString(cur.getColumnIndexOrThrow(_ID));
		this.code = cur.getString(cur.getColumnIndexOrThrow(CODE));
		this.time = cur.getString(cur.getColumnIndexOrThrow(TIME));
	}
}

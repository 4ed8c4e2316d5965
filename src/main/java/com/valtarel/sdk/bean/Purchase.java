/*
 * Maps one TBL_PURCHASE row of product code, quantity, unit price and time; constants build the
 * CREATE TABLE statement, and the constructors fill string fields with defaults or from a Cursor's
 * current row.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 *
 * 구매 Bean
 */
public class Purchase {

	public static final String TABLE_NAME = "TBL_PURCHASE";
	public static final String _ID = "_id";      			//id
	/**
	 * Stored under the column name KEY, not CODE.
	 */
	public static final String CODE = "KEY";      			//상품 코드
	public static final String QUANTITY = "QUANTITY";      	//수량
	public static final String UNITS = "UNITS";      		//단가
	public static final String TIME = "TIME";      			//시간
	/**
	 * Quantity and unit price are TEXT columns, so in SQL "10" sorts before "9" unless the value
	 * is cast.
	 */
	public static final String CREATE_PURCHASE =
		"CREATE TABLE "+TABLE_NAME+"( "
		+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		+CODE+" TEXT, "
		+QUANTITY+" TEXT, "
		+UNITS+" TEXT, "
		+TIME+" TEXT "
		+");";
	
	public String id;
	public String code;
	public String quantity;
	public String units;
	public String time;
	
	public Purchase(){
		this.id = "-1";
		this.code = "";
		this.quantity = "";
		this.units = "";
		this.time = "";
	}
	
	public Purchase(Cursor cur){
		this.id = cur.getString(cur.getColumnIndexOrThrow(_ID));
		this.code = cur.getString(cur.getColumnIndexOrThrow(CODE));
		this.quantity = cur.getString(cur.getColumnIndexOrThrow(QUANTITY));
		this.units = cur.getString(cur.getColumnIndexOrThrow(UNITS));
		this.time = cur.getString(cur.getColumnIndexOrThrow(TIME));
	}
}

/*
 * Maps one TBL_CART row: constants name the columns and build the CREATE TABLE statement, and the
 * constructors fill string fields with defaults or from a Cursor's current row.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 *
 * 장바구니 Bean
 */
public class Cart {

	public static final String TABLE_NAME = "TBL_CART";
	public static final String _ID = "_id";      				//id
	/**
	 * The column name is KEY, not CODE, so SQL must use this constant rather than the literal
	 * name.
	 */
	public static final String CODE = "KEY";      				//상품 코드
	public static final String QUANTITY = "QUANTITY";      		//수량
	public static final String TIME = "TIME";      				//시간
	public static final String CREATE_CART =
		"CREATE TABLE "+TABLE_NAME+"( "
		+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		+CODE+" TEXT, "
		+QUANTITY+" TEXT, "
		+TIME+" TEXT "
		+");";
	
	public String id;
	public String code;
	public String quantity;
	public String time;
	
	public Cart(){
		this.id = "-1";
		this.code = "";
		this.quantity = "";
		this.time = "";
	}
	
	/**
	 * The Cursor must sit on a row that has every column; a missing one makes
	 * getColumnIndexOrThrow throw.
	 */
	public Cart(Cursor cur){
		this.id = cur.getString(cur.getColumnIndexOrThrow(_ID));
		this.code = cur.getString(cur.getColumnIndexOrThrow(CODE));
		this.quantity = cur.getString(cur.getColumnIndexOrThrow(QUANTITY));
		this.time = cur.getString(cur.getColumnIndexOrThrow(TIME));
	}
}

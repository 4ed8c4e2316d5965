/*
 * Maps one TBL_LOGIN_CHECK row holding a customer ID and a date; the constructors fill both fields
 * with empty strings or from a Cursor's current row.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

/**
 * 
 * 로그인 체크 Bean
 */
public class LoginCheck {
	
	//--------------------------------------------------------------------------------------------
	//  ▣ 로그인 체크
	//--------------------------------------------------------------------------------------------
	public static final String TABLE_NAME 				= "TBL_LOGIN_CHECK";		// 로그인 체크
	public static final String CUST_ID 					= "CUST_ID";	     		// 고객 ID
	public static final String DATE 					= "DATE";					// 일자
	/**
	 * Both columns are TEXT with no key or uniqueness constraint, so duplicate rows are allowed.
	 */
	public static final String CREATE_LOGIN_CHECK =
		"CREATE TABLE "+TABLE_NAME+"( "
		+ CUST_ID+" TEXT, "
		+ DATE+" TEXT "
		+");";
	/**
	 * 고객 ID
	 */
	public String custid;
	/**
	 * 일자
	 */
	public String date;
	
	
	public LoginCheck(){
		this.custid = "";
		this.date = "";
	}
	
	/**
	 * A missing column makes this constructor throw.
	 */
	public LoginCheck(Cursor cur){
		this.custid = cur.getString(cur.getColumnIndexOrThrow(CUST_ID));
		this.date = cur.getString(cur.getColumnIndexOrThrow(DATE));
	}
}

/*
 * Holds one location record, filled either from a JSON object or from values kept in Prefs, and
 * written back to Prefs by either SetPrefData overload. The same key names are used for JSON and
 * for Prefs, so a record parsed from JSON can be saved and later rebuilt with the Context
 * constructor. The id field is neither read nor saved by any of these methods.
 */
package com.valtarel.sdk.bean;

import android.content.Context;

import com.valtarel.sdk.common.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * 위치 정보
 * 
 ************************************************/
public class LocationData {

	// 필드명
	private final static String GEO_ID = "geo_id";
	private final static String LATITUDE = "latitude";
	private final static String LONGITUDE = "longitude";
	/**
	 * Both the JSON field and the Prefs key are "created_at", though the field is named reg_date.
	 */
	private final static String REG_DATE = "created_at";

	private final static String IN_OUT = "InOut";

	// id
	public String id = "-1";

	// geoId
	public String geo_id = "";

	// 위도
	public Double latitude = 0d;

	// 경도
	public Double longitude = 0d;

	// 진입/후퇴
	public String in_out = "";

	// 서버로부터 수신받은 일시
	public String reg_date = "";

	// 기본 생성자
	public LocationData() {
	}

	/**
	 * 생성자
	 * 
	 * @param json
	 */
	public LocationData(JSONObject json) {
		// Missing keys leave their defaults; if one value fails to parse, the fields already set
		// stay and the rest keep their defaults.
		try {
			// geoId
			if (json.has(GEO_ID)) {
				this.geo_id = json.getString(GEO_ID);
			}

			// 위도
			if (json.has(LATITUDE)) {
				this.latitude = json.getDouble(LATITUDE);
			}

			// 경도
			if (json.has(LONGITUDE)) {
				this.longitude = json.getDouble(LONGITUDE);
			}

			// 진입/후퇴
			if (json.has(IN_OUT)) {
				this.in_out = json.getString(IN_OUT);
			}

			//서버로 부터 수집 받은 일시
			if (json.has(REG_DATE)) {
				this.reg_date = json.getString(REG_DATE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LocationData (Context context_){

		// A null context leaves every field at its default.
		if (context_ == null) return;

		Prefs prefs = new Prefs(context_);

		// geoId
		this.geo_id = prefs.getString(GEO_ID).trim();

		// 위도
		this.latitude = prefs.getDouble(LATITUDE);

		// 경도
		this.longitude = prefs.getDouble(LONGITUDE);

		// 진입/후퇴
		this.in_out = prefs.getString(IN_OUT).trim();

		// 수집일자
		this.reg_date = prefs.getString(REG_DATE).trim();
	}

	//설정정보 저장
	public void SetPrefData (Context con_,
							String strGeoID_,
							double dblLati_,
							double dblLongi_,
							String strInOut_,
							String strRegDate_,
							String strGeoAddress_){
		// A latitude or longitude of exactly 0 is skipped, so the value already in Prefs stays.
		// Null strings are skipped, but "  " is trimmed to "" and stored.
		if(con_!=null){
			Prefs prefs = new Prefs(con_);

			if(strGeoID_ != null) {
				prefs.putString(GEO_ID, strGeoID_.trim());
			}
			if(dblLati_ != 0) {
				prefs.putDouble(LATITUDE, dblLati_);
			}
			if(dblLongi_ != 0) {
				prefs.putDouble(LONGITUDE, dblLongi_);
			}
			if(strInOut_ != null) {
				prefs.putString(IN_OUT, strInOut_.trim());
			}
			if(strRegDate_ != null) {
				prefs.putString(REG_DATE, strRegDate_.trim());
			}
		}
	}
	public void SetPrefData (Context con_){

		if(con_!=null){
			Prefs prefs = new Prefs(con_);

			// Unlike the other overload, empty strings are also skipped here, so an empty in_out
			// does not clear the stored value.
			if(geo_id != null && !"".equals(geo_id)) {
				prefs.putString(GEO_ID, geo_id);
			}
			if(latitude != 0) {
				prefs.putDouble(LATITUDE, latitude);
			}
			if(longitude != 0) {
				prefs.putDouble(LONGITUDE, longitude);
			}
			if(in_out != null && !"".equals(in_out)) {
				prefs.putString(IN_OUT, in_out);
			}
			if(reg_date != null && !"".equals(reg_date)) {
				prefs.putString(REG_DATE, reg_date);
			}
		}
	}
}

/*
 * Holds one shared popup configuration that forwards every styling, button and listener setter to
 * its APMSPopupUtil, with commit calling saveMapData on that util. The static package name, popup
 * state and title are written by the four-argument getInstance and read by InitSetting only when
 * an instance is built, so values passed after the first creation do not reach the util's package
 * name. When the popup state is true, construction applies a default text-title, two-button layout
 * and commits it. The default listeners close the popup activity, record the message in the read
 * list, broadcast the push extras and cancel the notification, or open the message's web link.
 */
package com.valtarel.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtarel.sdk.common.util.APMSPopupUtil;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.push.PushReceiver;

import java.io.Serializable;

public class APMSPopup implements IAPMSConsts,Serializable{

	/** <p/>
	 * APMS 팝업 클레스<br/>
	 * apmsPopupUtil 내부의 값들을 조정
	 */

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by either getInstance; the constructor is public, so other instances can
	 * still be built directly.
	 */
	private static APMSPopup instance = null;


	/**
	 * These statics are read during InitSetting; mstrTitleName is read again each time
	 * setDefaultPopup runs, so a later getInstance call can change the title it applies.
	 */
	private static Boolean mPopupState = false;
	private static String mstrPackName = "";
	private static String mstrTitleName = "";

	public APMSPopupUtil mApmsPopUtil = null;



	/**
	 * 팝업 유틸 초기 설정
	 * @param context : Context
	 */
	public APMSPopup(Context context){
		InitSetting(context);
	}

	/**
	 * Overwrites the three statics on every call, even when the instance already exists; for
	 * example, a second call with a different package name leaves the existing util's package name
	 * unchanged.
	 */
	public static APMSPopup getInstance(Context context, String packagename, Boolean popupstate, String titlename){

		/*
		 * 패키지 명, 기본 팝업 사용 여부, 타이틀 명을 저장
		 */
		mPopupState =popupstate;
		mstrPackName=packagename;
		mstrTitleName = titlename;

		if(instance == null){
			instance = new APMSPopup(context);
		}
		return instance;
	}

	/**
	 * Leaves the statics untouched, so if this creates the instance first, InitSetting sees popup
	 * state false and an empty package name, and no default popup is applied.
	 */
	public static APMSPopup getInstance(Context context){

		if(instance == null){
			instance = new APMSPopup(context);
		}
		return instance;
	}


	/**
	 * 설정을 한다
	 * @param context : Context
	 */
	private void InitSetting(Context context){
		mApmsPopUtil = new APMSPopupUtil();
		mApmsPopUtil.setParmSetting(context);
		mApmsPopUtil.setPackageName(mstrPackName);
		// Passes the negation of the popup state, so a true state sets the XML flag to false
		// before the default styling is applied and committed.
		if(mPopupState){//기본 팝업 적용
			setXmlAndDefaultFlag(!mPopupState);
			setDefaultPopup();
		}
	}



	/*
	 [초기화 설정]
	     기본 설정 값 초기화
	 */

	/*
	 * APMS 백화면 color
	 */
	public void setPopUpBackColor(int r, int g, int b, int alpha){
		mApmsPopUtil.setPopUpBackColor(r, g, b,alpha);
	}
	public void setPopupBackImgResource(String reName){
		mApmsPopUtil.setPopupBackImgResource(reName);
	}




	public void setTopLayoutFlag(Boolean flag){
		mApmsPopUtil.setTopLayoutFlag(flag);
	}
	/*
	 * APMS 상단영역 :Top
	 */
	public void setTopBackColor(int r, int g, int b, int alpha){
		mApmsPopUtil.setTopBackColor(r, g, b, alpha);
	}
	public void setTopBackImgResource(String reName){
		mApmsPopUtil.setTopBackImgResource(reName);
	}
	public void setTopTitleType(String  strtype){
		mApmsPopUtil.setTopTitleType(strtype);
	}
	public void setTopTitleImgResource(String reName){
		mApmsPopUtil.setTopTitleImgResource(reName);
	}
	public void setTopTitleName( String value){
		mApmsPopUtil.setTopTitleName(value);
	}
	public void setTopTitleTextColor(int r, int g, int b){
		mApmsPopUtil.setTopTitleTextColor(r, g, b);
	}
	public void setTopTitleTextSize( int value){
		mApmsPopUtil.setTopTitleTextSize(value);
	}

	/*
	 * APMS 중단영역 :Content
	 */
	public void setContentBackColor(int r, int g, int b, int alpha){
		mApmsPopUtil.setContentBackColor(r, g, b,alpha);
	}
	public void setContentBackImgResource(String reName ){
		mApmsPopUtil.setContentBackImgResource(reName);
	}
	public void setContentTextColor(int r, int g, int b){
		mApmsPopUtil.setContentTextColor(r, g, b);
	}
	public void setContentTextSize(int value){
		mApmsPopUtil.setContentTextSize(value);
	}
	/*
	 * APMS 하단영역 :Bottom
	 */


	//<====BottomLayout====>
	public void setBottomBackImgResource(String ressource){
		mApmsPopUtil.setBottomBackImgResource(ressource);
	}
	public void setBottomBackColor(int r, int g, int b, int alpha){
		mApmsPopUtil.setBottomBackColor(r, g, b, alpha);
	}
	//<==버튼 개수설정 ===>
	public void setBottomTextBtnCount(int count){
		mApmsPopUtil.setBottomTextBtnCount(count);
	}
	public void setBottomRichBtnCount(int count){
		mApmsPopUtil.setBottomRichBtnCount(count);
	}
	//<==버튼 이미지 설정===>
	public void setBottomBtnImageResource(String... reName){
		mApmsPopUtil.setBottomBtnImageResource(reName);
	}
	//<==버튼 타입 설정text,rich===>
	public void setBottomTextViewFlag(Boolean state){
		mApmsPopUtil.setBottomTextViewFlag(state);
	}
	//<==텍스트 버튼 이름 설정===>
	public void setBottomBtnTextName(String... title){
		mApmsPopUtil.setBottomBtnTextName(title);
	}
	//<==텍스트 버튼의 Color색 설정===>
	public void setBottomBtnTextColor(int r, int g , int b){
		mApmsPopUtil.setBottomBtnTextColor(r, g, b);
	}
	//텍스트의 사이즈설정
	public void setBottomBtnTextSize(int value){
		mApmsPopUtil.setBottomBtnTextSize(value);
	}
	//<==텍스트 버튼 이벤트===>
	public void setTextBottomBtnClickListener(APMSPopupUtil.btnEventListener...ocl){
		mApmsPopUtil.setTextBottomBtnClickListener(ocl);
	}
	//<== 리치 버튼 이벤트===>
	public void setRichBottomBtnClickListener(APMSPopupUtil.btnEventListener...ocl){
		mApmsPopUtil.setRichBottomBtnClickListener(ocl);
	}
	public void setRichLinkTouchListener(APMSPopupUtil.touchEventListener otl){
		mApmsPopUtil.setRichLinkTouchListener(otl);
	}

	/* ====>xmlResource<=======*/
	public void setLayoutXMLTextResId( String reName){
		mApmsPopUtil.setLayoutXMLTextResId(reName);
	}
	public void setLayoutXMLRichResId(String reName){
		mApmsPopUtil.setLayoutXMLRichResId(reName);
	}


	//리소스 아테의 버튼 타입(Button , ImageView)
	public void setXMLTextButtonType(String... viewtype){
		mApmsPopUtil.setXMLTextButtonType(viewtype);
	}
	public void setXMLTextButtonTagName(String... name){
		mApmsPopUtil.setXMLTextButtonTagName(name);
	}
	public void setXMLRichButtonType(String... viewtype){
		mApmsPopUtil.setXMLRichButtonType(viewtype);
	}
	public void setXMLRichButtonTagName(String... name){
		mApmsPopUtil.setXMLRichButtonTagName(name);
	}








	/*
	 * Flag 설정  Xml 의 true or ,디폴트의 flase
	 */
	public void setXmlAndDefaultFlag(Boolean flag){
		mApmsPopUtil.setXmlAndDefaultFlag(flag);
	}

	/*
	 * Activity 값을 반환
	 */
	public Activity getActivity(){
		return mApmsPopUtil.getActivity();
	}

	/*
	 * 웹 링크 URL 반환
	 */
	public String getWebLinkUrl(){
		return mApmsPopUtil.getWebLinkUrl();
	}

	/*
	 * 설정값 적용
	 */
	public void commit(){
		// setDefaultPopup calls this last, after all of its setters, so saveMapData runs on the
		// complete default configuration.
		mApmsPopUtil.saveMapData();
	}

	/**
	 * <p>APMS </p><br/>
	 * 기본 설정<br/>
	 */
	public void setDefaultPopup(){
		setPopUpBackColor(128, 128, 128,200);
		setTopLayoutFlag(true);
		setTopTitleType("text");
		setTopTitleTextColor(255, 255, 255);
		setTopTitleName(mstrTitleName);
		setContentTextColor(255, 255, 255);
		// Two text buttons match the two names and two listeners given below; one rich button
		// matches the single rich listener.
		setBottomTextBtnCount(2);
		setBottomRichBtnCount(1);
		setBottomTextViewFlag(false);
		// Names pair with listeners by position: the first button uses btnEvent, which only
		// finishes the activity, and the second uses btnEvent1, which also broadcasts the message.
		setBottomBtnTextName("닫기", "자세히 보기");
		setTextBottomBtnClickListener(btnEvent,btnEvent1);
		setRichBottomBtnClickListener(btnEvent);
		setRichLinkTouchListener(touchEvent);
		commit();
	}


	/**
	 * <p>APMS </p><br/>
	 * Activity 폐기<br/>
	 */
	private final APMSPopupUtil.btnEventListener btnEvent = new APMSPopupUtil.btnEventListener() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onClick() {
			getActivity().finish();
		}
	};

	private final APMSPopupUtil.btnEventListener btnEvent1 = new APMSPopupUtil.btnEventListener() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onClick() {
			// Runs before finish, so the broadcast and the read-list update use the popup activity
			// while it is still running.
			startNotiReceiver();
			getActivity().finish();
		}
	};

	/**
	 * <p>APMS</p><br/>
	 * rich 버튼의 회면 이동
	 */
	private final APMSPopupUtil.touchEventListener touchEvent = new APMSPopupUtil.touchEventListener() {
		private static final long serialVersionUID = 1L;
		@Override
		public void onTouch() {
			// Records the message as read first, then parses the util's web link into an
			// ACTION_VIEW intent started from the popup activity.
			startClickEvent();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse(getWebLinkUrl());
			intent.setData(u);
			getActivity().startActivity(intent);
		}
	};


	/**
	 * <p>APMS</p><br/>
	 * noti 스타일 받기
	 */
	public void startNotiReceiver(){
		CLog.d(String.format("msgId:%s", mApmsPopUtil.getMsgId()));
		// Stores the read parameter for the util's message ID under the "read_list" preference key
		// through APMSUtil.arrayToPrefs.
		APMSUtil.arrayToPrefs(getActivity(), "read_list", APMSUtil.getReadParam(mApmsPopUtil.getMsgId()));
		String receiver = ProPertiesFileUtil.getString(getActivity(), "noti_receiver");
		// Only a null property falls back to the "com.pms.sdk.notification" action; an empty
		// string is kept as the action.
		receiver = receiver == null ? "com.pms.sdk.notification" : receiver;

		Intent intent = new Intent(receiver);
		// Copies the popup activity's launch extras onto the broadcast, so the receiver gets the
		// same extras the popup was started with.
		intent.putExtras(getActivity().getIntent().getExtras());
		getActivity().sendBroadcast(intent);

		hideNotification(getActivity());
	}

	/**
	 * <p>APMS</p><br/>
	 * 알림 제거 처리
	 */
	private void hideNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels only the notification with PushReceiver.NOTIFICATION_ID; other notifications
		// from the app stay.
		notificationManager.cancel(PushReceiver.NOTIFICATION_ID);
	}


	/**
	 * <p>APMS</p><br/>
	 * 버튼 클릭 시 이벤트 처리
	 */	
	public void startClickEvent(){
		CLog.d(String.format("msgId:%s", mApmsPopUtil.getMsgId()));
		// Same read-list record as startNotiReceiver, but without the broadcast or cancelling the
		// notification.
		APMSUtil.arrayToPrefs(getActivity(), "read_list", APMSUtil.getReadParam(mApmsPopUtil.getMsgId()));
	}

}

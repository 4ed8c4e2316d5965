package com.valtarel.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.api.request.Cart;
import com.valtarel.sdk.api.request.Event;
import com.valtarel.sdk.api.request.Purchase;
import com.valtarel.sdk.api.request.SessionStart;
import com.valtarel.sdk.api.request.Visit;
import com.valtarel.sdk.bean.Msg;
import com.valtarel.sdk.bean.MsgGrp;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.push.GetGCMRegisterId;
import com.valtarel.sdk.service.SenderSeviceReceiver;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Process-wide singleton. The first getInstance call builds it, and every later call only swaps
 * the stored Context, so all instance methods use whichever Context was passed most recently.
 */
public class APMS implements IAPMSConsts, Serializable {

	/** <p/>
	 * 	APMS Manager class for Push and User Data Management<br/>
	 *  for Android
	 */

	private static final long serialVersionUID = 1L;

	private static APMS instanceApms = null;
	private Context mContext = null;
	private APMSDB mDB = null;
	
	//팝업 싱글톤
	private static APMSPopup instanceApmsPopup =null;

	/**
	 * initOption must run before any setEvent/setVisit/setCart/setPurchase call, because they
	 * compare "immediately_sender" with equals and parse "sender_count" as an integer.
	 */
	private APMS(Context context) {
		mDB = APMSDB.getInstance(context);
		CLog.i("Version:1.0.2,UpdateDate:201602011856");
		initOption(context);
	}

	public static APMS getInstance(Context context) {
		CLog.d("getInstance:projectId=" + APMSUtil.getGCMProjectId(context));
		CLog.setDebugMode(context);
		CLog.setDebugName(context);
		// Push registration runs only when the instance is first created, and only if push is
		// available and Play Services passes the check. Repeated calls never re-register until
		// clear() drops the instance.
		if (instanceApms == null) {
			instanceApms = new APMS(context);
			if (PhoneState.isAvailablePush() && GetGCMRegisterId.checkPlayServices(context)) {
				GetGCMRegisterId.registerInBackground(context, APMSUtil.getGCMProjectId(context));
			}
		}
		// Runs on every call, not just the first, so an instance created with one Activity follows
		// the caller's current Context.
		instanceApms.setmContext(context);

		return instanceApms;
	}
	
	//팝업
	public static APMSPopup getPopUpInstance(){
		// Stays null until setPopupSetting has been called.
		return instanceApmsPopup;
	}

	/**
	 * Resets the device cert status and both session flags, then drops the singleton so the next
	 * getInstance rebuilds it. If no instance exists, reading instanceApms.mContext throws and the
	 * method returns false.
	 */
	public static boolean clear() {
		try {
			APMSUtil.setDeviceCertStatus(instanceApms.mContext, "devicecert_pending");
			DataKeyUtil.setDBKey(instanceApms.mContext, "session_start_falg", "N");
			DataKeyUtil.setDBKey(instanceApms.mContext, "session_end_falg", "N");
			instanceApms = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * <p>APMS 초기설정</p><br/>
	 * 값이 비어 있을 때 최초 설정 값 지정<br/>
	 * 벨소리 설정 "Y"<br/>
	 * 진동설정 "Y"<br/>
	 * 알림설정 "Y"<br/>
	 * 수신메시지 보관함 수신 ID 최대값 "-1"<br/>
	 * 연동로그 즉시 전송 여부 "N"<br/>
	 * 전송서버 전송 리포트 시간 60 초<br/>
	 * 전송서버 전송 리포트 최대 데이터 개수 50 건<br/>
	 * @param : Context
	 */
	private void initOption(Context context) {
		// Each default is written only when the key is empty, so values set through the setters
		// survive a rebuilt instance. For example, after setSenderDataCount(20) and clear(),
		// "sender_count" stays "20".
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag")))
			DataKeyUtil.setDBKey(context, "ring_flag", "Y");
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag")))
			DataKeyUtil.setDBKey(context, "vibe_flag", "Y");
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag")))
			DataKeyUtil.setDBKey(context, "alert_flag", "Y");
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "max_user_msg_id")))
			DataKeyUtil.setDBKey(context, "max_user_msg_id", "-1");
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "immediately_sender")))
			DataKeyUtil.setDBKey(context, "immediately_sender", "N");
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "sender_time")))
			DataKeyUtil.setDBKey(context, "sender_time", "60");
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "sender_count")))
			DataKeyUtil.setDBKey(context, "sender_count", "50");
	}

	/*
	 * CustId
	 */
	
	/**
	 * <p>APMS CustId 설정</p><br/>
	 * 입력된 CustId 셋팅<br/>
	 * @param : CustId
	 */
	public void setCustId(String custId) {
		APMSUtil.setCustId(mContext, custId);
	}
	/**
	 * <p>APMS CustId 반환</p><br/>
	 * @return : CustId
	 */
	public String getCustId() {
		return APMSUtil.getCustId(mContext);
	}
	

	/*
	 * Common Set
	 */
	
	/**
	 * <p>APMS setContext</p><br/>
	 * 현재 사용할 Context 저장<br/>
	 * @param : Context
	 */
	private void setmContext(Context context){
		mContext = context;
	}
	
		
	
	/*
	 * APMSPopup Set
	 */
	
	/**
	 * <p>APMSPopup setter</p><br/>
	 * 팝업 사용 여부와 타이틀 명을 설정하여 팝업 인스턴스를 생성<br/>
	 * 패키지명은 현재 Context 의 패키지명을 사용
	 * @param : Boolean , String
	 */
	public void setPopupSetting(Boolean isPopup , String title){
		// APMSPopup.getInstance overwrites the package, popup state and title on every call, but
		// builds the popup only once. The default layout is applied only on the first call of the
		// process.
		instanceApmsPopup=APMSPopup.getInstance(mContext,mContext.getPackageName(),isPopup,title);
	}	
	
	
	/**
	 * <p>APMSPopup 타입설정 setter</p><br/>
	 * 팝업창 을 띄우는 타입 설정<br/>
	 * false 일경우 푸시메세지 수신시 Noti 방식.(push_receiver_class)<br/>
	 * true 일경우 푸시메세지 수신시 팝업방식(popup_activity_class)<br/>
	 * @param : Boolean
	 */	
	public void setIsPopupActivity(Boolean ispopup){
		 APMSUtil.setPopupActivity(mContext,ispopup);
	}
	/**
	 * <p>APMSPopup 타입설정(확인/상세보기 버튼) setter</p><br/>
	 * 팝업창 의 버튼타입 설정<br/>
	 * false 일경우 확인/상세보기 (push_receiver_class)<br/>
	 * true 일경우 닫기/상세보기(자세히보기 버튼 없음(popup_activity_class)<br/>
	 * @param : Boolean
	 */		
	public void setNotiOrPopup(Boolean isnotiorpopup){
		 APMSUtil.setNotiOrPopup(mContext,isnotiorpopup);
	}
	
	
	
	
	
	/**
	 * <p>Ring Flag setter</p><br/>
	 * 벨소리 기능 사용 유무 설정<br/>
	 * 사용 가능 State: true 또는 false<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.setRingMode(false);</code>}<br/>
	 */
	public void setRingMode(boolean isRingMode) {
		// Stored as "Y"/"N", the same form initOption writes, so the two stay comparable.
		DataKeyUtil.setDBKey(mContext, "ring_flag", isRingMode ? "Y" : "N");
	}

	/**
	 * <p>Vibrator Flag setter</p><br/>
	 * 진동 기능 사용 유무 설정<br/> 
     * 사용 가능 State: true 또는 false<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.setVibeMode(false);</code>}<br/>
	 */
	public void setVibeMode(boolean isVibeMode) {
		DataKeyUtil.setDBKey(mContext, "vibe_flag", isVibeMode ? "Y" : "N");
	}

	/**
	 * <p>Show Popup Flag setter</p><br/>
	 * Noti Popup 관련 설정 값<br/>
	 * 사용 가능 State: true 또는 false<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.setPopupNoti(false);</code>}<br/>
	 */
	public void setPopupNoti(boolean isShowPopup) {
		DataKeyUtil.setDBKey(mContext, "alert_flag", isShowPopup ? "Y" : "N");
	}

	/**
	 * <p>Message Flag getter</p><br/>
	 * 저장된 Message Flag 값 return<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.getMsgFlag();</code>}<br/>
	 */
	public String getMsgFlag() {
		// initOption sets no default for "msg_flag", "noti_flag", "mkt_flag", "etq_start" or
		// "etq_end", so these return whatever is stored, if anything.
		return DataKeyUtil.getDBKey(mContext, "msg_flag");
	}
	/**
	 * <p>NotiFlag getter</p><br/>
	 * 저장된 Noti Flag 값 return<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.getNotiFlag();</code>}<br/>
	 */
	public String getNotiFlag() {
		return DataKeyUtil.getDBKey(mContext, "noti_flag");
	}
	/**
	 * <p>MktFlag getter</p><br/>
	 * 저장된 Mkt Flag 값 return<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.getMktFlag();</code>}<br/>
	 */
	public String getMktFlag() {
		return DataKeyUtil.getDBKey(mContext, "mkt_flag");
	}

	/**
	 * <p>UserMsg 최대값 getter</p><br/>
	 * 저장된 최대 사용자 메시지 ID return<br/>
	 * 초기 값은 -1<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.getMaxUserMsgId();</code>}<br/>
	 */
	public String getMaxUserMsgId() {
		// Returns "-1" until another value is stored, as set by initOption.
		return DataKeyUtil.getDBKey(mContext, "max_user_msg_id");
	}

	/**
	 * <p>Etq Start Time getter</p><br/>
	 * 푸시 수신을 막을 기능의 시작 시간 값 return<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.getEtqStartTime();</code>}<br/>
	 */
	public String getEtqStartTime() {
		return DataKeyUtil.getDBKey(mContext, "etq_start");
	}
    /**
	 * <p>Etq End Tme getter</p><br/>
	 * 푸시 수신을 막을 기능의 종료 시간 값 return<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.getEtqEndTime();</code>}<br/>
	 */
	public String getEtqEndTime() {
		return DataKeyUtil.getDBKey(mContext, "etq_end");
	}

	
	/*
	 * Sender Set
	 */

	/**
	 * <p>IMMEDIATELY Sender Flag setter</p><br/>
	 * 연동로그에 대한 즉시전송 기능 설정<br/>
	 * 사용 가능 State: true 또는 false<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.setImmediatelySender(true);</code>}<br/>
	 */
	public void setImmediatelySender(Boolean flag) {
		// A null Boolean throws on unboxing here.
		DataKeyUtil.setDBKey(mContext, "immediately_sender", flag.booleanValue() ? "Y" : "N");
	}

	/**
	 * <p>연동로그 주기적 전송 시간(sec) 설정</p><br/>
	 * 연동로그에 대한 주기적 전송 시간 설정<br/>
	 * 초기 설정 값 60초<br/>
	 * 사용 가능 State: 가변적인 int 값<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.setSenderTime(120);</code>}<br/>
	 */
	public void setSenderTime(int time) {
		// Stored as a decimal string of seconds, for example 120 becomes "120".
		DataKeyUtil.setDBKey(mContext, "sender_time", String.valueOf(time));
	}

	/**
	 * <p>연동로그 즉시 전송 카운트 설정</p><br/>
	 * 저장된 연동로그 건수가 이 값 이상이면 전송<br/>
	 * 초기 설정 값 50건<br/>
	 * 사용 가능 State: 가변적인 int 값<br/>
	 * 사용 예:<br/>
	 * {@code <code>apms.setSenderDataCount(50);</code>}<br/>
	 */
	public void setSenderDataCount(int count) {
		// Any int is stored as given. With 0 or a negative value, every stored row reaches the
		// threshold and triggers a send.
		DataKeyUtil.setDBKey(mContext, "sender_count", String.valueOf(count));
	}

	
	/*
	 *  Log
	 */
	
	/**
	 * <p>Session Start 전송</p><br/>
	 * App Track Flag 가 "Y" 일 경우 단말의 App 시작 이력을 서버로 전송<br/>
	 */
	public void startSession() {
		// Sent only when the app track flag is exactly "Y". On "000" the timed sender starts
		// (the mirror of endSession's stop).
		if ("Y".equals(APMSUtil.getAppTrackFlag(mContext))) {
			new SessionStart(mContext).request(new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						Intent i = new Intent(mContext, SenderSeviceReceiver.class);
						i.setAction("SENDER.START");
						mContext.sendBroadcast(i);
					}
				}
			});
		}
	}

	/**
	 * <p>연동로그 서버로의 전송 중지</p><br/>
	 * 연동로그 즉시 전송 설정이 "N"일 경우 Sender 에 중지 명령을 보낸다.<br/>
	 */
	public void endSession() {
		CLog.i("End Session Start");
		// The stop broadcast goes out only in batched mode ("N"). In immediate mode this method
		// sends nothing.
		if ("N".equals(DataKeyUtil.getDBKey(mContext, "immediately_sender"))) {
			Intent i = new Intent(mContext, SenderSeviceReceiver.class);
			i.setAction("SENDER.STOP");
			mContext.sendBroadcast(i);
		}
	}
	/**
	 * <p>APMS SetEvent</p><br/>
	 * 행사코드 전송<br/>
	 * 즉시전송: ImmediateState true 일 경우 즉시 전송<br/>
	 * 그 외: DB 에 저장 후 저장 건수가 설정해둔 count 이상이면 전송<br/>
	 * @param : 행사코드
	 */
	public void setEvent(String code) {
		Boolean immediatelyState = DataKeyUtil.getDBKey(mContext, "immediately_sender").equals("Y");

		// Immediate mode sends only this code and stores nothing in TBL_EVENT.
		if (immediatelyState) { // 즉시전송
			new Event(mContext).request(code, new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
			return;
		}

		com.valtarel.sdk.bean.Event data = new com.valtarel.sdk.bean.Event();

		data.key = code;
		data.value = DateUtil.getNowDate();
		mDB.insertEventValue(data);

		// A non-numeric "sender_count" makes Integer.valueOf throw here, after the row is already
		// stored. The threshold counts every row in TBL_EVENT, not just new ones. The request then
		// carries the stored rows, the new one among them.
		int maxCount = Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count"));
		int count = mDB.selectRowTotalCnt("TBL_EVENT");
		

		if (count >= maxCount) {
			new Event(mContext).request("", new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
		}

		return;
	}
	
	
	/**
	 * <p>APMS setVisit </p><br/>
	 * 방문코드 전송<br/>
	 * 즉시전송: ImmediateState true 일 경우 즉시 전송<br/>
	 * 그 외: DB 에 저장 후 저장 건수가 설정해둔 count 이상이면 전송<br/>
	 * @param : 방문코드
	 */
	public void setVisit(String code) {
		Boolean immediatelyState = DataKeyUtil.getDBKey(mContext, "immediately_sender").equals("Y");

		if (immediatelyState) { // 즉시전송
			new Visit(mContext).request(code, new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
			return;
		}

		com.valtarel.sdk.bean.Visit data = new com.valtarel.sdk.bean.Visit();
		data.code = code;
		data.time = DateUtil.getNowDate();
		mDB.insertVisitValue(data);

		int maxCount = Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count"));
		int count = mDB.selectRowTotalCnt("TBL_VISIT");

		// Same threshold rule as setEvent, counted over TBL_VISIT.
		if (count >= maxCount) {
			new Visit(mContext).request("", new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
		}

		return;
	}
	
	
	/**
	 * <p>APMS setCart </p><br/>
	 * 장바구니코드 전송<br/>
	 * 즉시전송: ImmediateState true 일 경우 즉시 전송<br/>
	 * 그 외: DB 에 저장 후 저장 건수가 설정해둔 count 이상이면 전송<br/>
	 * @param : 장바구니 코드 ,장바구니 갯수
	 */
	public void setCart(String code,String quantity) {
		
		Boolean immediatelyState = DataKeyUtil.getDBKey(mContext, "immediately_sender").equals("Y");

		if (immediatelyState) { // 즉시전송
			new Cart(mContext).request(code,quantity, new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
			return;
		}

		com.valtarel.sdk.bean.Cart data = new com.valtarel.sdk.bean.Cart();
		data.code = code;
		data.quantity = quantity;
		data.time = DateUtil.getNowDate();
		mDB.insertCartValue(data);

		
		int maxCount = Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count"));
		int count = mDB.selectRowTotalCnt("TBL_CART");
		

		// Same threshold rule as setEvent, counted over TBL_CART. The batch request passes empty
		// code and quantity.
		if (count >= maxCount) {
			new Cart(mContext).request("","", new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
		}

		return;
	}
	
	/**
	 * <p>APMS setPurchase </p><br/>
	 * 구매코드 전송<br/>
	 * 즉시전송: ImmediateState true 일 경우 즉시 전송<br/>
	 * 그 외: DB 에 저장 후 저장 건수가 설정해둔 count 이상이면 전송<br/>
	 * @param : 구매코드, 수량, 단위
	 */
	public void setPurchase(String code,String quantity,String units) {
		
		Boolean immediatelyState = DataKeyUtil.getDBKey(mContext, "immediately_sender").equals("Y");

		if (immediatelyState) { // 즉시전송
			new Purchase(mContext).request(code,quantity,units, new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
			return;
		}

		com.valtarel.sdk.bean.Purchase data = new com.valtarel.sdk.bean.Purchase(); 
		data.code = code;
		data.quantity = quantity;
		data.units = units;
		data.time = DateUtil.getNowDate(); 
		mDB.insertPurchaseValue(data);

		
		int maxCount = Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count"));
		int count = mDB.selectRowTotalCnt("TBL_PURCHASE");
		

		// Same threshold rule as setEvent, counted over TBL_PURCHASE. Code, quantity and units are
		// all empty.
		if (count >= maxCount) {
			new Purchase(mContext).request("","","", new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
				}
			});
		}

		return;
	}

	/****
	 * select
	 ****/
	/**
	 * <p>APMS 발송그룹 리스트 조회</p><br/>
	 * 저장된 발송 그룹에 대한 데이터 조회<br/>
	 * @return : Cursor
	 */
	public Cursor selectMsgGrpList() {
		// The caller owns the returned Cursor and must close it.
		return mDB.selectMsgGrpList();
	}
	/**
	 * <p>APMS 발송그룹 조회</p><br/>
	 * msgCode 에 해당하는 발송 그룹 조회<br/>
	 * @param : msgCode
	 * @return : MsgGrp
	 */
	public MsgGrp selectMsGrp(String msgCode) {
		return mDB.selectMsgGrp(msgCode);
	}
	
	/**
	 * <p>APMS 신규 수신 메시지 개수 조회</p><br/>
	 * 읽지 않은 메시지 개수 반환<br/>
	 * @return : int
	 */
	public int selectNewMsgCnt() {
		return mDB.selectNewMsgCnt();
	}

	/**
	 * <p>APMS 메시지 리스트 조회</p><br/>
	 * 페이지 단위로 메시지 리스트 조회<br/>
	 * @param: 현재  페이지, 리스트 개수
	 * @return : Cursor
	 */
	public Cursor selectMsgList(int page, int row) {
		// The caller owns the returned Cursor and must close it.
		return mDB.selectMsgList(page, row);
	}

	/**
	 * <p>APMS 발송그룹별 메시지 리스트 조회</p><br/>
	 * msgCode 에 해당 하는 메세지 그룹에 대한 리스트<br/>
	 * @param : msgCode
	 * @return : Cursor
	 */
	public Cursor selectMsgList(String msgCode) {
		return mDB.selectMsgList(msgCode);
	}
	
	/**
	 * <p>APMS msgId 메시지 조회</p><br/>
	 * msgId 에 해당하는 메시지 조회<br/>
	 * @param : msgId
	 * @return : Msg
	 */
	public Msg selectMsgWhereMsgId(String msgId) {
		return mDB.selectMsgWhereMsgId(msgId);
	}

	/**
	 * <p>APMS userMsgId 메시지 조회</p><br/>
	 * userMsgID 에 해당하는 메시지 조회<br/>
	 * @param : userMsgID
	 * @return : Msg
	 */
	public Msg selectMsgWhereUserMsgId(String userMsgID) {
		return mDB.selectMsgWhereUserMsgId(userMsgID);
	}

	/****
	 * update
	 ****/
	/**
	 * <p>APMS 수신메세지 그룹 리스트</p><br/>
	 *수신메세지 그룹 리스트 업데이트<br/>
	 *@param : 수신메세지 코드, 데이터 추가 필드 ContentValues 형식으로 적용<br/>
	 * @return : long
	 */
	public long updateMsgGrp(String msgCode, ContentValues values) {
		return mDB.updateMsgGrp(msgCode, values);
	}

	/**
	 * <p>APMS 수신메세지 리스트</p><br/>
	 *수신메세지 리스트 업데이트<br/>
	 *@param : 수신메세지 그룹코드, 처음 ID값, 마지막 ID값<br/>
	 * @return : long<br/>
	 */
	public long updateReadMsg(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
		return mDB.updateReadMsg(msgGrpCd, firstUserMsgId, lastUserMsgId);
	}

	/**
	 * <p>APMS 수신메세지 리스트</p><br/>
	 *수신메세지의 읽음 상태로 리스트 업데이트<br/>
	 *@param : 수신메세지 UserMsgId<br/>
	 * @return : long<br/>
	 */
	public long updateReadMsgWhereUserMsgId(String userMsgId) {
		return mDB.updateReadMsgWhereUserMsgId(userMsgId);
	}
	
	/**
	 * <p>APMS 수신메세지 리스트</p><br/>
	 *수신메세지의 읽음 상태로 리스트 업데이트<br/>
	 *@param : 수신메세지 MsgId<br/>
	 * @return : long<br/>
	 */
	public long updateReadMsgWhereMsgId(String msgId) {
		return mDB.updateReadMsgWhereMsgId(msgId) ;
	}

	/****
	 * delete
	 ****/

	/**
	 * <p>APMS 수신메세지 UserMsgId 삭제</p><br/>
	 * 수신메세지 UserMsgId 삭제<br/>
	 * @param : 수신메세지 UserMsgId<br/>
	 * @return : long<br/>
	 */
	public long deleteUserMsgId(String userMsgId) {
		return mDB.deleteUserMsgId(userMsgId);
	}
	/**
	 * <p>APMS 수신메세지 MsgId 삭제</p><br/>
	 * 수신메세지 MsgId 삭제<br/>
	 * @param : 수신메세지 MsgId<br/>
	 * @return : long<br/>
	 */
	public long deleteMsgId(String MsgId) {
		return mDB.deleteMsgId(MsgId);
	}

	/**
	 * <p>APMS 수신메세지  그룹리스트삭제</p><br/>
	 * 수신메세지그룹 삭제<br/>
	 * @param : 수신메세지그룹 코드<br/>
	 * @return : long<br/>
	 */
	public long deleteMsgGrp(String msgCode) {
		return mDB.deleteMsgGrp(msgCode);
	}

	/**
	 * <p>APMS 수신메세지 리스트 유효 기간 만료</p><br/>
	 * 수신메세지 유효기간 만료 처리 삭제<br/>
	 * @return : long<br/>
	 */
	public long deleteExpireMsg() {
		return mDB.deleteExpireMsg();
	}
	
	/**
	 * <p>APMS 수신메세지 빈 그룹 삭제 </p><br/>
	 * 수신메세지 빈 그룹 삭제<br/>
	 */
	public void deleteEmptyMsgGrp() {
		 mDB.deleteEmptyMsgGrp();
	}

	
	
	/**
	 * <p>APMS 전체 삭제</p><br/>
	 */
	public void deleteAll() {
		mDB.deleteAll();
	}

}

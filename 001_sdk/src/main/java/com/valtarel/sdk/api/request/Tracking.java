/*
 * Builds tracking-event parameters and sends them with GET calls on a background AsyncTask. Before
 * sending a new event, it resends every event stored in the local event table, deleting each row
 * first and putting it back if the server does not answer "000". A new event that fails is stored
 * the same way, so the next request() replays it. For "view" events the current page is written to
 * the key store as "page_view_last", and the next view event reports it as lastPage. Each response
 * for the new event is forwarded through publishProgress to onProgressUpdate, which calls the
 * caller's callback.
 */
package com.valtarel.sdk.api.request;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.EventTAS;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.common.util.TASUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracking extends BaseRequest {

    public Tracking(Context context) {
        super(context);

    }

    /**
     * Belongs to this instance (one per request): the parameters of its request. The failure
     * path reads it when the response arrives.
     */
    private JSONObject mParamTemp   = null;

    /**
     * tas api param 생성 함수
     * @param type 이벤트 유형
     * @param jsonData 이벤트 데이터
     * @return 요청 파라미터
     */
    private JSONObject getParam(String type, JSONObject jsonData) {
        // Any JSONException, such as a "view" event whose jsonData has no "pageName", ends the
        // whole build, and the method returns null.
        try {
            JSONObject json     = new JSONObject();

            json.put("sid", "tas");
            json.put("p", "a");
            // The timestamp is sent as a decimal string of epoch milliseconds, while
            // currPage.timestamp below is stored as a number.
            json.put("ts", String.valueOf(System.currentTimeMillis()));  //TimeStamp
            json.put("t",type);                 //이벤트 유형 "view : 페이지 조회, action : 버튼 클릭, download : 이미지 다운로드, deeplink : 딥링크 진입"
            json.put("maId", PhoneState.getGlobalDeviceToken(mContext));    //장치코드
            json.put("ssId", TASUtil.getSSID());
            // mContext must be an Activity here: any other Context throws ClassCastException,
            // which this method does not catch. In request() it reaches the catch in
            // doInBackground, which then returns false. Index 0 of the returned array is the width
            // and index 1 is the height.
            json.put("cw", String.valueOf(PhoneState.getDeviceSize((Activity) mContext)[0]));   //현재 화면 넓이(px)
            json.put("ch", String.valueOf(PhoneState.getDeviceSize((Activity) mContext)[1]));   //현재 화면 높이(px)

            json.put("key", TASUtil.getChannelKey(mContext));      //채널 식별 키
            json.put("userId", DataKeyUtil.getDBKey(mContext, "user_id"));
            //system json
            JSONObject sys  = new JSONObject();

            // This separate try keeps whatever system fields were already set if one of them
            // fails, rather than dropping the whole event.
            try {
                sys.put("appVer", PhoneState.getAppVersion(mContext));  //어플 버젼
                sys.put("os","Android "+PhoneState.getOsVersion());  //OS 버전
                sys.put("device", PhoneState.getDeviceName());      //단말기기명
                sys.put("carrierName", TASUtil.getOperatorName(mContext));  //통신사명
                sys.put("locale", TASUtil.getLocale(mContext));     //로케일

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // system and data are sent as JSON text inside string fields, not as nested objects.
            json.put("system", sys.toString());             //단말 정보 json
            json.put("data", jsonData.toString());          //최종 Data 셋
            //페이지 속성 수정
            if("view".equals(type)) {
                JSONObject mainJson     = new JSONObject();
                JSONObject currPage     = new JSONObject();
                JSONObject lastPage     = null;

                currPage.put("pathname", jsonData.getString("pageName"));
                currPage.put("timestamp", System.currentTimeMillis());

                // With no stored previous page, lastPage is an empty object. Otherwise it is the
                // stored page, so viewing "Home" and then "Cart" gives Cart lastPage
                // {"pathname":"Home","timestamp":<Home's time>}.
                String temp = DataKeyUtil.getDBKey(mContext, "page_view_last");

                if(StringUtil.isEmpty(temp)) {
                    lastPage    = new JSONObject();
                }else{
                    lastPage    = new JSONObject(temp);
                }

                mainJson.put("currPage", currPage);
                mainJson.put("lastPage", lastPage);
                mainJson.put("pagename", jsonData.getString("pageName"));
                mainJson.put("pagetitle", jsonData.getString("pageName"));
                mainJson.put("hostname", "app://" + mContext.getPackageName());
                // inflowId is added only when a push message id is stored.
                if(!StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext,"push_msg_id"))) mainJson.put("inflowId", DataKeyUtil.getDBKey(mContext,"push_msg_id"));

                // The current page is saved only after lastPage has been read. Reversing the order
                // would make every view report itself as its own last page.
                DataKeyUtil.setDBKey(mContext, "page_view_last", currPage.toString());

                json.put("pageInfo", mainJson.toString());

            }

            return json;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 메소드 기본 호출 함수
     * @param type "view, action, download, deeplink"
     * @param jsonData
     * @param apiCallback
     */
    public void request(final String type, final JSONObject jsonData, final APIManager.APICallback apiCallback) {
        //백그라운드에서 서버로 전송하고 실패 시 로컬 DB에 저장한다.
        new AsyncTask<String, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(String... flag) {

                try {
                    // The target URL is the server URL followed directly by the image name, with
                    // no separator added.
                    String url  = TASUtil.getServerUrl(mContext) + TASUtil.getImageName(mContext);

                    //select
                    Cursor c    = mTasDB.selectAllRow();

                    c.moveToFirst();

                    // Stored events are replayed before the new one. Each row is deleted before
                    // its GET is issued, and the callback re-inserts the same event if the header
                    // is not "000".
                    if(c.getCount() > 0) {
                        for (int i = 0; i < c.getCount(); i++) {
                            //저장된 이벤트 재전송: 행을 지우고 보내며, 실패 시 다시 저장
                            final EventTAS event = new EventTAS(c);
                            mTasDB.deleteEvent(event.id);
                            new APIManager(mContext).callGET(url, new JSONObject(event.value), new APIManager.APICallback() {
                                @Override
                                public void response(String header, JSONObject jsonData) {
                                    if(!"000".equals(header)) mTasDB.insertEventValue(event);
                                }
                            });
                            c.moveToNext();
                        }
                    }
                    c.close();

                    // Kept in the field because the failure callback below reads it after the call
                    // returns. It is null if getParam hit a JSONException.
                    mParamTemp          = getParam(type, jsonData);

                    apiManager.callGET(url, mParamTemp, new APIManager.APICallback() {
                        @Override
                        public void response(String header, JSONObject jsonData) {

                            // Only header "000" counts as success. Any other header stores the
                            // event for replay.
                            if("000".equals(header)) {
                                requiredResultProc(jsonData);
                            } else {
                                // The stored row keeps the event type as key and the full
                                // parameter JSON as value. That value is what the replay loop
                                // above parses back into the GET parameters.
                                EventTAS data   = new EventTAS();
                                data.key        = type;
                                data.value      = mParamTemp.toString();

                                //이벤트에러로 인해 디비에 추가하는 경우
                                mTasDB.insertEventValue(data);
                            }

                            //콜백이 있다면 콜백 수행
                            publishProgress(header, jsonData);
                        }
                    });
                    // true means the calls were issued, not that the server accepted them. Any
                    // exception while building or issuing them returns false.
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // values carries the header at index 0 and the response object at index 1, in the
                // order passed to publishProgress. A null callback is skipped.
                if(apiCallback != null) apiCallback.response((String) values[0], (JSONObject) values[1]);
            }

        }.execute();
    }

    private boolean requiredResultProc(JSONObject jsonData){
        return false;

    }

}

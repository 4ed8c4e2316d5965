/*
 * Sends a cart.m request that uploads cart events stored in the local database, plus an optional
 * current event. getParam reads the stored rows through selectAllCart, using the sender_count
 * setting, and remembers their ids. After a "000" reply, requiredResultProc deletes exactly those
 * rows, so events stay stored until the server accepts them.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart   extends BaseRequest{
    /**
     * Ids of the stored rows in the payload built most recently. getParam and the success callback
     * share this field, so a second request on the same instance replaces the ids before the first
     * request is answered.
     */
    String[] mStrMaxIds = null;
    public Cart(Context context) {
        super(context);
    }

    private JSONObject getParam(String code, String quantity){
        JSONArray mainJa = new JSONArray();
        JSONObject mainJs = new JSONObject();
        JSONObject subJs = new JSONObject();
        try {
            // Integer.valueOf throws NumberFormatException if sender_count is not a number. Only
            // JSONException is caught here, so that exception reaches request(), which prints it
            // and sends nothing.
            Cursor c = mDB.selectAllCart(Integer.valueOf(DataKeyUtil.getDBKey(mContext, "sender_count")));

            c.moveToFirst();
            int count = c.getCount();

            mStrMaxIds = new String[count];
            if (count > 0) {
                //DB에 쌓여있는 Cart Log 전송
                for (int i = 0; i < count; i++) {
                    com.valtarel.sdk.bean.Cart data = new com.valtarel.sdk.bean.Cart(c);
                    mStrMaxIds[i] = data.id;

                    subJs = new JSONObject();
                    subJs.put("cTime", data.time);
                    subJs.put("itemCode", data.code);
                    subJs.put("itemQuantity", data.quantity);

                    mainJa.put(subJs);
                    c.moveToNext();
                }
            }
            c.close();
            //현재 event가 있는 경우에 추가
            if (!StringUtil.isEmpty(code) && !StringUtil.isEmpty(quantity)) {
                subJs = new JSONObject();
                subJs.put("cTime", DateUtil.getNowDate());
                subJs.put("itemCode", code);
                subJs.put("itemQuantity", quantity);
                mainJa.put(subJs);
            }

            mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id"));
            mainJs.put("params", mainJa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainJs;
    }

    /**
     * Exceptions raised while building the params are printed and swallowed, so apiCallback is not
     * called in that case.
     */
    public void request(String code, String quantity, final APIManager.APICallback apiCallback) {
        try {
                apiManager.call("cart.m", getParam(code, quantity), new APIManager.APICallback() {
                    @Override
                    public void response(String code, JSONObject data) {
                        // Stored rows are removed only when the reply is "000". The caller's
                        // callback receives every outcome, whether success or failure.
                        if ("000".equals(code)) {
                            requiredResultProc(data);
                        }
                        if (apiCallback != null)
                            apiCallback.response(code, data);
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes each remembered id one at a time, and returns true whether or not any ids were
     * present.
     */
    private boolean requiredResultProc(JSONObject data) {
        if (!StringUtil.isEmptyArr(mStrMaxIds)) {
            for (int i = 0; i < mStrMaxIds.length; i++) //DB에 있는 전송한 parameter에 대해서만 known이 있는 경우 삭제
                mDB.deleteCart(mStrMaxIds[i]);
            return true;
        }
        else // When there is no Data
            return true;
    }

}

/*
 * A checked exception that carries an API result code and message. APIManager throws it on failed
 * checks, and the code and message go to callbacks as {code, msg} JSON. getMessage joins both:
 * code 905 gives "[error] code : 905, msg : params are null".
 */
package com.valtarel.sdk.api;

import com.valtarel.sdk.IAPMSConsts;

public class APIException extends Exception implements IAPMSConsts {
    private static final long serialVersionUID = -5638417999120184800L;

    private String mCode;
    private String mMsg;

    public APIException(String code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    @Override
    public String getMessage() {
        return new StringBuilder("[error]")
                .append(" code : ")
                .append(mCode)
                .append(", msg : ")
                .append(mMsg).toString();
    }

    public String getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}

/*
 * Copies the fields of a push message out of a Bundle into public strings. The message id, type
 * and data are read from the short keys "i", "t" and "d", the rest from keys matching their field
 * names. Any absent key leaves its field null, and a null Bundle leaves all nine fields null.
 * toString joins every field into one "onMessage:" line, printing null for unset values.
 */
package com.valtarel.sdk.bean;

import android.os.Bundle;

import com.valtarel.sdk.IAPMSConsts;

public class PushMsg implements IAPMSConsts{

    public String msgId 	= null;
    public String notiTitle	= null;
    public String notiMsg	= null;
    public String notiImg	= null;
    public String message	= null;
    public String sound		= null;
    public String msgType 	= null;
    public String popupFlag = null;
    public String data 		= null;

    public PushMsg (Bundle extras_){
        if(extras_ != null){
            this.msgId		= extras_.getString("i");
            this.notiTitle	= extras_.getString("notiTitle");
            this.notiMsg	= extras_.getString("notiMsg");
            this.notiImg	= extras_.getString("notiImg");
            this.message	= extras_.getString("message");
            this.sound		= extras_.getString("sound");
            this.msgType 	= extras_.getString("t");
            this.popupFlag	= extras_.getString("popupFlag");
            this.data 		= extras_.getString("d");
        }
    }

    @Override
    public String toString() {
        return String.format("onMessage:msgId=%s, notiTitle=%s, notiMsg=%s, notiImg=%s, message=%s, sound=%s, msgType=%s, popupFlag=%s, data=%s",
                this.msgId, this.notiTitle, this.notiMsg, this.notiImg, this.message, this.sound, this.msgType, this.popupFlag, this.data);
    }
}

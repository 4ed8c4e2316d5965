package com.valtarel.sdk.bean;

/**
 * 로그 Bean (TBL_LOGS)<br>
 * logFlag "A" keeps api, param and result; "P" keeps privateLog.
 */
public class Logs {
    // 테이블명
    public static final String TABLE_NAME = "TBL_LOGS";

    public String date = "";
    public String time = "";
    public String logFlag = "";
    public String api = "";
    public String param = "";
    public String result = "";
    public String privateLog = "";

    public Logs() {};
}

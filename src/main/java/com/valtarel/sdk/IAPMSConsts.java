/*
 * Declares the constants shared across the SDK: intent action names, payload and storage keys,
 * configuration property names, server endpoint paths and request parameter keys, result codes,
 * layout type codes, time spans and job ids. Every field sits in an interface, so each is
 * implicitly public, static and final, and the explicit static on some fields changes nothing.
 * Fields set from literals or constant expressions are compile-time constants, so javac copies
 * their values into each class that reads them. Editing a value here therefore reaches those
 * classes only when they are recompiled. Several differently named fields hold the same string, so
 * a value alone does not always show which field it came from.
 */
package com.valtarel.sdk;

/**
 * <pre>
 * Pms SDK 에서 사용하는 String 상수 정의
 * </pre>
 */
public interface IAPMSConsts {

    /**
     * The version is kept as text, so comparing versions needs a part-by-part numeric parse: as
     * plain strings "1.0.18" sorts before "1.0.9", because '1' is less than '9' at the fifth
     * character.
     */
    public String APMS_VERSION           = "1.0.18";

    public String APMS_JS_NAME           = "apms-sdk.js";
    public String APMS_PROPERY_NAME      = "apms.properties";

    /**
     * These are the standard C2DM/GCM broadcast action strings for a registration result and an
     * incoming message. They must match the platform's values character for character, which is
     * why they carry the full Google prefix, unlike the SDK's own actions below.
     */
    public String ACTION_REGISTRATION    = "com.google.android.c2dm.intent.REGISTRATION";
    public String ACTION_RECEIVE         = "com.google.android.c2dm.intent.RECEIVE";

    public String ACTION_MQTT_BUNDLE     = "MQTT_BUNDLE";

    /**
     * These MQTT lifecycle actions are bare strings with no package prefix. Each must stay
     * distinct from the others, since a receiver can tell them apart only by string equality.
     */
    public String ACTION_START           = "MQTT.START";
    public String ACTION_FORCE_START     = "MQTT.FORCE_START";
    public String ACTION_SESSION_TIME_OUT= "MQTT.SESSION_TIME_OUT";
    public String ACTION_STOP            = "MQTT.STOP";
    public String ACTION_RECONNECT       = "MQTT.RECONNECT";
    public String ACTION_CHANGERECONNECT = "MQTT.CHANGERECONNECT";
    /**
     * These literals equal the platform's own Intent action constants, so editing them would stop
     * them matching the system broadcasts.
     */
    public String ACTION_USER_PRESENT    = "android.intent.action.USER_PRESENT";
    public String ACTION_BOOT_COMPLETED  = "android.intent.action.BOOT_COMPLETED";
    public String ACTION_ACTION_PACKAGE_RESTARTED  = "android.intent.action.PACKAGE_RESTARTED";
    public String ACTION_POWER_CONNECTED  = "android.intent.action.ACTION_POWER_CONNECTED";
    public String ACTION_POWER_DISCONNECTED  = "android.intent.action.ACTION_POWER_DISCONNECTED";

    /**
     * The sender start and stop actions use their own SENDER prefix, so they never equal any of
     * the MQTT actions above.
     */
    public String ACTION_SENDER_START    = "SENDER.START";
    public String ACTION_SENDER_STOP     = "SENDER.STOP";

    /**
     * KEY_MSG_ID, KEY_MSG_TYPE and KEY_DATA are single letters. KEY_MSG_TYPE holds the same "t" as
     * PARAM_KEY_TYPE, and KEY_DATA holds the same "d" as KEY_API_DEFAULT, so in any map where both
     * of a pair are used they address one and the same entry.
     */
    public String KEY_MSG_ID         = "i";
    public String KEY_NOTI_TITLE     = "notiTitle";
    public String KEY_NOTI_MSG       = "notiMsg";
    public String KEY_NOTI_IMG       = "notiImg";
    public String KEY_MSG            = "message";
    public String KEY_SOUND          = "sound";
    public String KEY_MSG_TYPE       = "t";
    public String KEY_POPUP_FLAG     = "popupFlag";
    public String KEY_DATA           = "d";

    public String RECEIVER_PUSH      = "com.valtarel.sdk.push";
    public String RECEIVER_CHANGE_POPUP = "receiver_popup_change";

    public String PREF_FILE_NAME     = "pref_pms";

    /**
     * Flags are strings, not booleans. Compare them with equals: == only works when both sides are
     * the same interned literal.
     */
    public String FLAG_Y             = "Y";
    public String FLAG_N             = "N";

    public static String PROTOCOL_SSL = "S";
    public static String PROTOCOL_TCP = "T";

    /**
     * These single-letter codes overlap with others in this interface. LICENSE_PENDING and
     * TYPE_PREV are both "P", and FLAG_N and TYPE_NEXT are both "N", so a stored letter cannot be
     * traced to its set without knowing where it was written.
     */
    public static String LICENSE_ACTIVITY = "A";
    public static String LICENSE_PENDING = "P";
    public static String LICENSE_EXPIRED = "E";

    public String PREF_CLICK_LIST       = "click_list";
    public String PREF_READ_LIST       = "read_list";
    public String PREF_APP_USER_ID   = "pref_app_user_id";
    public String PREF_ENC_KEY       = "pref_enc_key";
    public String PREF_SSID_ID         = "pref_ssid";
    public String PREF_DEVICECERT_STATUS = "pref_devicecert_status";
    public String PREF_LAST_START_TIME = "pref_last_start_time";
    public String PREF_START_DURATION_TIME = "pref_start_duration_time";
    public String PREF_IS_RETAINED_RUN = "pref_is_retained_run";
    public String PREF_START_TIME = "pref_start_time";

    public String PREF_SYSTEM_START_TIME = "pref_system_start_time";

    public String PREF_PREV_EVENT_ID = "pref_prev_event_id";
    public String PREF_PREV_EVENT_TIME = "pref_prev_event_time";

    /**
     * The BOTTOM_BACKGROUND_RES_ID and BOTTOM_BACKGROUND_COLOR values contain "Background" with a
     * capital B, unlike the lower-case snake_case of their neighbours. Lookups must go through
     * these constants rather than retyped strings.
     */
    public String POPUP_ACTIVITY = "popup_activity";
    public String POPUP_BACKGROUND_RES_ID = "popup_background_res_id";
    public String POPUP_BACKGROUND_COLOR = "popup_background_color";
    public String PREF_WEB_LINK_URL = "pref_web_link_url";
    public String TOP_LAYOUT_FLAG = "top_layout_flag";
    public String TOP_BACKGROUND_RES_ID = "top_background_res_id" ;
    public String TOP_BACKGROUND_COLOR = "top_background_color";
    public String TOP_TITLE_TYEP = "top_title_type";

    /**
     * Unlike the snake_case key names around them, these two values are short plain words.
     */
    public String TOP_TITLE_TEXT = "text";
    public String TOP_TITLE_IMAGE = "image";

    public String TOP_TITLE_RES_ID = "top_title_res_id";
    public String TOP_TITLE_TEXT_DATA = "top_title_text_data";
    public String TOP_TITLE_TEXT_COLOR = "top_text_color";
    public String TOP_TITLE_SIZE = "top_text_size";
    public String CONTENT_BACKGROUND_RES_ID = "content_background_res_id";
    public String CONTENT_BACKGROUND_COLOR = "content_background_color";
    public String CONTENT_TEXT_COLOR = "content_text_color" ;
    public String CONTENT_TEXT_SIZE = "content_text_size" ;
    public String BOTTOM_TEXT_BTN_COUNT = "bottom_text_btn_count" ;
    public String BOTTOM_RICH_BTN_COUNT = "bottom_rich_btn_count" ;
    public String BOTTOM_BACKGROUND_RES_ID = "bottom_Background_res_id" ;
    public String BOTTOM_BACKGROUND_COLOR = "bottom_Background_color" ;
    public String BOTTOM_BTN_RES_ID = "bottom_btn_res_id" ;
    public String BOTTOM_BTN_TEXT_STATE = "bottom_btn_text_state" ;
    public String BOTTOM_BTN_TEXT_NAME = "bottom_btn_text_name" ;
    public String BOTTOM_BTN_TEXT_COLOR = "bottom_btn_text_color" ;
    public String BOTTOM_BTN_TEXT_SIZE = "bottom_btn_text_size" ;
    public String BOTTOM_BTN_TEXT_CLICKLISTENER= "bottom_btn_text_clickListener" ;
    public String BOTTOM_BTN_RICH_CLICKLISTENER= "bottom_btn_rich_clickListener" ;
    public String WEB_LINK_RICH_TOUCHLISTENER= "web_link_rich_touchListener" ;

    public String XML_LAYOUT_TEXT_RES_ID = "layout_text_res_id";
    public String XML_LAYOUT_RICH_RES_ID = "layout_rich_res_id";
    public String XML_TEXT_BUTTON_TYPE = "xml_text_button_type";
    public String XML_RICH_BUTTON_TYPE = "xml_rich_button_type";
    public String XML_TEXT_BUTTON_TAG_NAME = "xml_text_button_tag_name";
    public String XML_RICH_BUTTON_TAG_NAME = "xml_rich_button_tag_name";
    public String XML_AND_DEFAULT_FLAG = "xml_and_default_flag";

    public int TEXT_DEFAULT_SIZE = 15;
    public int TITLE_TEXT_DEFAULT_SIZE =25;
    /**
     * The view type codes run from 1 to 8 with no repeats, so each int maps to exactly one kind. A
     * new kind needs a value outside that range.
     */
    public int TEXTVIEW = 1;
    public int LINEARLAYOUT = 2;
    public int WEBVIEW = 3;
    public int PROGRESSBAR = 4;
    public int IMAGEVIEW = 5;
    public int BUTTON_VIEW = 6;
    public int IMAGE_BUTTON = 7;
    public int RELATIVELAYOUT = 8;

    public String DEFAULT_ENC_KEY = "YOUR_ENC_KEY_16B";

    /**
     * 30 * 60 * 1000 is evaluated in int arithmetic as 1,800,000, then widened to long. Read as
     * milliseconds, that is 30 minutes.
     */
    public long EXPIRE_RETAINED_TIME = 30 * 60 * 1000;
    /**
     * 24 * 60 * 60 * 1000 gives 86,400,000. That is below Integer.MAX_VALUE (2,147,483,647), so
     * the int product does not overflow before it is widened. Scaling it inside the same
     * expression by 30, for example, would give 2,592,000,000 and overflow unless one operand were
     * made long first.
     */
    public long DAY_PERIOD_TO_MILLI_SEC = 24 * 60 * 60 * 1000;

    public String PREF_LAST_API_TIME = "pref_last_api_time";


    // API URL
    public static String API_DEVICE_CERT          = "deviceCert.m";
    /**
     * Each endpoint name ends in .m and has no host or leading slash. It is only the last path
     * segment, so anything joining it to a server URL must supply the separator.
     */
    public static String API_COLLECT_LOG          = "collectLog.m";
    public static String API_LOGIN_PMS            = "loginPms.m";
    public static String API_NEW_MSG              = "newMsg.m";
    public static String API_READ_MSG             = "readMsg.m";
    public static String API_CLICK_MSG            = "clickMsg.m";
    public static String API_SET_CONFIG           = "setConfig.m";
    public static String API_LOGOUT_PMS           = "logoutPms.m";
    public static String API_SESSION_START        = "sessionStart.m";
    public static String API_SESSION_END          = "sessionEnd.m";
    public static String API_GET_SIGNKEY          = "getSignKey.m";

    public static String API_EVENT                = "event.m";
    public static String API_CRASH                = "crash.m";
    public static String API_VISIT                = "visit.m";
    public static String API_CART                 = "cart.m";
    public static String API_PURCHASE             = "purchase.m";

    // API PARAMETER
    public static String KEY_API_DEFAULT     = "d";

    public static String KEY_APP_USER_ID     = "id";
    public static String KEY_ENC_PARAM       = "data";

    public static String KEY_API_CODE        = "code";
    public static String KEY_API_MSG         = "msg";

    /**
     * Result codes are three-digit strings and must be compared with equals. Parsing one to an int
     * would turn "000" into 0 and lose the fixed width that tells codes apart as text.
     */
    public static String CODE_SUCCESS        = "000";
    public static String CODE_NULL_PARAM     = "100";
    public static String CODE_WRONG_SIZE_PARAM   = "101";
    public static String CODE_WRONG_PARAM    = "102";
    public static String CODE_DECRPYT_FAIL   = "103";
    public static String CODE_PARSING_JSON_ERROR = "104";
    public static String CODE_WRONG_SESSION = "105";
    public static String CODE_ENCRYPT_ERROR = "106";
    public static String CODE_API_INVALID = "109";
    /**
     * The 2xx values form their own range, separate from the 1xx codes above and the 9xx codes
     * below.
     */
    public static String CODE_INNER_ERROR    = "200";
    public static String CODE_EXTRA_ERROR    = "201";
    /**
     * The 9xx codes run without a gap from 901 to 908, and 999 is the final catch-all. A new 9xx
     * code that avoids clashes must take a value that is not yet used.
     */
    public static String CODE_SESSION_EXPIRED= "901";
    public static String CODE_CONNECTION_ERROR = "902";
    public static String CODE_NOT_RESPONSE   = "903";
    public static String CODE_URL_IS_NULL    = "904";
    public static String CODE_PARAMS_IS_NULL = "905";
    public static String CODE_LICENSE_PENDING = "906";
    public static String CODE_LICENSE_EXPIRED = "907";
    public static String CODE_APP_DENY        = "908";
    public static String CODE_UNKNOWN        = "999";

    /**
     * These marker strings appear nowhere else in this interface, so a check against them cannot
     * collide with a flag, code or key value defined here.
     */
    public static String NO_TOKEN = "noToken";
    public static String NO_ADID = "noADID";

    public static String TYPE_PREV = "P";
    public static String TYPE_NEXT = "N";

    /**
     * The four device certificate states are distinct full words, not single letters, so they
     * cannot collide with the one-letter flag and license codes.
     */
    public static String DEVICECERT_PENDING = "devicecert_pending";
    public static String DEVICECERT_PROGRESS = "devicecert_progress";
    public static String DEVICECERT_FAIL = "devicecert_fail";
    public static String DEVICECERT_COMPLETE = "devicecert_complete";

    // GCM Properties Name
    public static String PRO_GCM_PROJECT_ID    = "gcm_project_id";

    /**
     * PRO_APP_KEY holds the same "app_key" as DB_APP_KEY, and PRO_TAS_CHANNEL_KEY the same
     * "tas_channel_key" as DB_TAS_CHANNEL_KEY. Each pair is still two separate constants, so
     * changing one leaves the other as it was.
     */
    public static String PRO_APP_KEY           = "app_key";
    public static String PRO_API_SERVER_URL    = "api_server_url";

    public static String PRE_DOWNLOAD_SERVER_URL    = "download_server_url";

    public static String PRO_MQTT_FLAG         = "mqtt_flag";
    public static String PRO_MQTT_SERVER_KEEPALIVE= "mqtt_server_keepalive";
    public static String PRO_MQTT_SERVER_URL_SSL  = "mqtt_server_url_ssl";
    public static String PRO_MQTT_SERVER_URL_TCP  = "mqtt_server_url_tcp";

    public static String PRO_DEBUG_FALG        = "debug_flag";
    public static String PRO_DEBUG_TAG         = "debug_tag";

    /**
     * The stored key is the literal value, not the field name. Whatever reads or writes it must
     * use this exact string.
     */
    public static String PRO_DEBUG_LOG_FLAG    = "debug_log_falg";

    public static String PRO_SCREEN_WAKEUP_FLAG = "screen_wakeup_flag";

    public static String PRO_NOTI_GROUP_FLAG = "noti_group_flag";

    public static String PRO_BIG_TEXT_MODE = "big_text_mode";

    public static String PRO_PUSH_POPUP_SHOWING_TIME = "push_popup_showing_time";
    public static String PRO_PUSH_POPUP_SHOWINT_FLAG = "push_popup_showing_flag";

    public static String PRO_NOTI_RECEIVER = "noti_receiver";
    public static String PRO_NOTI_RECEIVER_CLASS = "noti_receiver_class";
    public static String PRO_MQTT_EXTEND_RECEIVER = "mqtt_extend_receiver";
    public static String PRO_PUSH_POPUP_ACTIVITY = "push_popup_activity";
    public static String PRO_ENABLE_APMS_UUID = "enable_ApmsUUID";
    public static String PRO_SET_NOTI_O_BADGE = "default_noti_badge";

    /**
     * These are storage key names. If a value changes, an entry saved earlier under the old string
     * is not found under the new one.
     */
    public static String DB_GCM_TOKEN          = "registration_id";
    public static String DB_ADID               = "google_adid";
    public static String DB_UUID               ="unique_id";
    public static String DB_CUST_ID            = "cust_id";
    public static String DB_LOGINED_CUST_ID = "logined_cust_id";
    public static String DB_MAX_USER_MSG_ID = "max_user_msg_id";
    public static String DB_SSL_SIGN_KEY       = "ssl_sign_key";
    public static String DB_SSL_SIGN_PASS      = "ssl_sign_pass";

    public static String DB_MSG_FLAG           = "msg_flag";
    public static String DB_NOTI_FLAG          = "noti_flag";
    public static String DB_MKT_FLAG           = "mkt_flag";
    public static String DB_ETQ_START          = "etq_start";
    public static String DB_ETQ_END            = "etq_end";

    public static String DB_API_LOG_FLAG = "api_log_flag";
    public static String DB_PRIVATE_LOG_FLAG   = "private_log_flag";
    public static String DB_PRIVATE_FLAG       = "private_flag";
    public static String DB_ALERT_FLAG         = "alert_flag";

    public static String DB_RING_FLAG          = "ring_flag";
    public static String DB_VIBE_FLAG          = "vibe_flag";
    public static String DB_LICENSE_FLAG        = "license_flag";
    public static String DB_SDK_LOCK_FLAG       = "sdk_lock_flag";

    public static String DB_APP_TRACK_FLAG	   = "app_track_flag";
    public static String DB_APP_DENY_FLAG	   = "app_deny_flag";
    public static String DB_LOCATION_FLAG	   = "location_flag";

    /**
     * Where the protocol choice is stored, PROTOCOL_SSL "S" and PROTOCOL_TCP "T" above are the
     * matching single-letter values.
     */
    public static String DB_PRIVATE_PROTOCOL       = "private_protocol";

    public static String DB_ISPOPUP_ACTIVITY   = "ispopup_activity";

    public static String DB_NOTIORPOPUP_SETTING = "notiorpopup_setting";

    public static String DB_ONEDAY_LOG = "oneday_log";
    public static String DB_YESTERDAY = "yesterday";
    public static String DB_LICENSE_YESTERDAY = "license_yesterday";

    public static String DB_APP_USER_ID       = "app_user_id";
    public static String DB_ENC_KEY       = "enc_key";

    public static String DB_APP_KEY_CHECK = "app_key_check";
    public static String DB_APP_KEY       = "app_key";
    public static String DB_API_SERVER_CHECK  = "api_server_check";
    public static String DB_SERVER_URL  = "server_url";
    public static String DB_MQTT_SERVER_CHECK = "mqtt_server_check";
    public static String DB_MQTT_SERVER_SSL_URL = "mqtt_server_ssl_url";
    public static String DB_MQTT_SERVER_TCP_URL = "mqtt_server_tcp_url";

    public static String DB_SESSION_ID = "session_id";

    public static String DB_NEW_USER = "new_user";
    public static String DB_UNIQUE_USER = "unique_User";
    public static String DB_RETAINED_USER = "retained_User";

    public static String DB_IMMEDIATELY_SENDER = "immediately_sender";
    public static String DB_SENDER_TIME = "sender_time";
    public static String DB_SENDER_COUNT = "sender_count";

    public static String DB_SESSION_START_FALG = "session_start_falg";
    public static String DB_SESSION_END_FALG = "session_end_falg";
    public static String DB_NOTI_CHANNEL_ID  = "noti_channel_id";

    // Collect Data
    public static String KEY_SESSION_ID = "sessionId";
    /**
     * These collected-data field names are camelCase. Keys elsewhere in the interface are
     * snake_case, so a key from one style never equals a key from the other by accident.
     */
    public static String KEY_APPUSER_ID = "appUserId";
    public static String KEY_DEVICE_ID = "deviceId";
    public static String KEY_APP_KEY = "appKey";
    public static String KEY_PUSHTOKEN = "pushToken";
    public static String KEY_APP_VERSION = "appVersion";
    public static String KEY_DEVICE = "device";
    public static String KEY_PLATFORM = "platform";
    public static String KEY_SDK_VERSION = "sdkVersion";
    public static String KEY_OS_VERSION = "osVersion";
    public static String KEY_IP_ADDRESS = "ipAddress";
    public static String KEY_NETWORK_STATE = "networkState";
    public static String KEY_APPTRACT_STATE = "apptractState";
    public static String KEY_START_TIME = "startTime";
    public static String KEY_NEW_USER = "newUser";
    public static String KEY_UNIQUE_USER = "uniqueUser";
    public static String KEY_RETAINED_USER = "retainedUser";
    public static String KEY_JAILBREAK = "jailBreak";
    public static String KEY_END_TIME = "endTime";
    public static String KEY_DUR_SECONDS = "durSeconds";

    public static String TAS_VERSION         = "1.0.0";
    public static String KEY_FULL_NETWORK_STATE_WIFI = "WIFI";
    public static String KEY_FULL_NETWORK_STATE_3G = "3G/LTE";

    /**
     * This holds only a scheme and its separator. A host or path must be appended to make a
     * complete address.
     */
    public static String KEY_HOST_NAME = "app://";

    /**
     * Most request parameter keys are one or two letters long. PARAM_KEY_TYPE shares "t" with
     * KEY_MSG_TYPE, so the two must not be mixed within one parameter set.
     */
    public static String PARAM_KEY_TYPE = "t";
    public static String PARAM_KEY_TIME = "ts";
    public static String PARAM_KEY_USERID = "userId";
    public static String PARAM_KEY_MAID = "maId";
    public static String PARAM_KEY_SSID = "ssId";
    public static String PARAM_KEY_SCREEN_W = "cw";
    public static String PARAM_KEY_SCREEN_H = "ch";
    public static String PARAM_KEY_TYPE_OS = "p";
    public static String PARAM_KEY_SID = "sid";

    public static String PARAM_VALUE_OS = "a";
    public static String PARAM_VALUE_SID = "tas";

    public static String TRACKING_KEY_SESSION_START         = "ssStart";
    public static String TRACKING_KEY_SESSION_END           = "ssEnd";
    public static String TRACKING_KEY_CHANNEL_KEY           = "key";
    public static String TRACKING_SYS_KEY_APP_VER           = "appVer";
    public static String TRACKING_SYS_KEY_OS                = "os";
    public static String TRACKING_SYS_KEY_DEVICE            = "device";
    public static String TRACKING_SYS_KEY_CARRIER           = "carrierName";
    public static String TRACKING_SYS_KEY_LOCALE            = "locale";

    /**
     * The six event action names are distinct lowercase strings. cart_abandon starts with the same
     * text as cart, so a prefix match on "cart" would catch both.
     */
    public static String EVENT_ACTION_PURCHASE              = "purchase";
    public static String EVENT_ACTION_CART                  = "cart";
    public static String EVENT_ACTION_CART_ABANDON          = "cart_abandon";
    public static String EVENT_ACTION_UI                    = "ui";
    public static String EVENT_ACTION_JOIN                  = "join";
    public static String EVENT_ACTION_LOGIN                 = "login";

    /**
     * The seven tracking type tags are all distinct, and none equals any of the event action names
     * above.
     */
    public static String TRACKING_TYPE_EVENT = "evt";
    public static String TRACKING_TYPE_PAGE_VIEW = "view";
    public static String TRACKING_TYPE_OPEN = "opn";
    public static String TRACKING_TYPE_CRASH = "err";
    public static String TRACKING_TYPE_PROP = "prop";
    public static String TRACKING_TYPE_SYSTEM= "sys";
    public static String TRACKING_TYPE_CUSTOM = "custom";

    public static String TRACKING_DATA_KEY_EMAIL = "email";
    public static String TRACKING_DATA_KEY_PHONE = "phone";
    public static String TRACKING_DATA_KEY_DATA1 = "data1";
    public static String TRACKING_DATA_KEY_DATA2 = "data2";
    public static String TRACKING_DATA_KEY_DATA3 = "data3";
    public static String TRACKING_DATA_KEY_DATA4 = "data4";
    public static String TRACKING_DATA_KEY_DATA5 = "data5";
    public static String TRACKING_DATA_KEY_CATEGORY = "category";
    public static String TRACKING_DATA_KEY_NAME = "name";
    public static String TRACKING_DATA_KEY_TAGS = "tags";
    public static String TRACKING_DATA_KEY_VALUE = "value";
    public static String TRACKING_DATA_KEY_PAGENAME = "pageName";

    public static String TRACKING_DATA_KEY_ENC = "enc";
    public static String TRACKING_DATA_VALUE_ENC_SEED = "seed";

    /**
     * TRACKING_INFO_KEY_PAGENAME is "pagename" in lower case, while TRACKING_DATA_KEY_PAGENAME is
     * "pageName". A case-sensitive map lookup treats them as two different keys.
     */
    public static String TRACKING_INFO_KEY_PAGENAME = "pagename";
    public static String TRACKING_INFO_KEY_CURRENTPAGE = "currPage";
    public static String TRACKING_INFO_KEY_LASTPAGE = "lastPage";
    public static String TRACKING_INFO_KEY_HOSTNAME = "hostname";
    public static String TRACKING_INFO_KEY_PAGETITLE = "pagetitle";

    public static String ERROR_TYPE_CRASH = "crash";
    public static String ERROR_TYPE_ERROR = "error";


    // TAS GCM Properties Name
    public static String PRO_TAS_CHANNEL_KEY   = "tas_channel_key";
    public static String PRO_TAS_SERVER_URL    = "tas_server_url";
    public static String PRO_TAS_IMAGE_NAME    = "tas_image_name";


    public static String DB_TAS_CHANNEL_KEY   = "tas_channel_key";

    public static String DB_USER_ID = "user_id";
    public static String DB_APP_FIRST_START = "app_first_start";
    public static String DB_USER_DATA = "user_data";
    public static String DB_APP_SYSTEM_DATA = "app_system_data";
    public static String DB_PAGE_VIEW_LAST = "page_view_last";

    public static String DB_PUSH_MSG_ID = "push_msg_id";


    public static String TRACKING_KEY_SYS = "system";
    public static String TRACKING_KEY_DATA = "data";

    public static String PRF_STRING_ID = "prefTasID";

    /**
     * 4096 and 4097 are two distinct job ids. With Android's JobScheduler, scheduling with an id
     * that is already in use replaces that job, so keeping them different stops one job from
     * displacing the other.
     */
    public static int JOB_SCHEDULER_ID = 4096;
    public static int JOB_SCHEDULER_ID_NETWORK_CHANGED = 4097;
    /**
     * Nothing in this interface fixes the unit of this interval. It comes from the code that reads
     * it.
     */
    public static long JOB_SCHEDULER_INTERVAL = 1000;
}

package com.valtarel.sdk.push;

import android.content.Context;

/**
 * 팝업 WebView 의 JavaScript 인터페이스 ("pms")<br>
 */
public class APMSWebViewBridge {

	private final Context mContext;

	public APMSWebViewBridge(Context context) {
		mContext = context;
	}
}

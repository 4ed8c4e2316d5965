/*
 * Shows a push message as a popup activity over the lock screen, either inflated from an XML
 * layout whose views are found by tag name, or built in code from styling values held by
 * APMSPopupUtil. Each intent becomes a PushMsg: types other than "H" and "L" are shown as text,
 * while "H" and "L" go to a WebView that loads a URL, a direct link parsed from the markup, or the
 * markup with a bundled script added. A repeating Timer counts the showing time down and finishes
 * the activity, and touches on the WebView restart that count. A permission-guarded broadcast
 * swaps the shown content in place, and onNewIntent cancels the timer, clears the layout and runs
 * the same build again.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.bean.PushMsg;
import com.valtarel.sdk.common.util.APMSPopupUtil;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;
import com.valtarel.sdk.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Popup 팝업을 화면에 Setting 할수 있다.
 */
public class PushPopupActivity extends Activity implements IAPMSConsts {

	/**
	 * The first WebViewClient returns true for URLs with this prefix, so the WebView does not load
	 * them itself.
	 */
	private static final String APP_SCHEME = "pms:"; // search URL scheme
	/**
	 * Tag name whose text, when found by parserHtml in "H" markup, is loaded as the page instead
	 * of the markup.
	 */
	private static final String DLINK = "dlink";
	/**
	 * These match the framework values of MATCH_PARENT (-1) and WRAP_CONTENT (-2), so they can be
	 * passed straight to any LayoutParams constructor.
	 */
	private static final int FILL_PARENT = -1;
	private static final int WRAP_CONTENT = -2;
	/**
	 * Static, set in onCreate and handed to APMSPopupUtil. It outlives the instance, because
	 * nothing here clears it.
	 */
	private static Activity popupActivity = null;
	private LayoutInflater inflate = null;
	/**
	 * Always this activity; settingPopupUI sets it again if it is null.
	 */
	private Context mContext = null;
	/** Popup의 Botton title 이름 String **/
	private String[] mStrBtnName = null;
	/** Popup의 메인 RelativeLayout **/
	private RelativeLayout mRmainLayout = null;
	/** Linear layout에 사용될 LayoutParams **/
	private LinearLayout.LayoutParams mlilp = null;
	/** 팝업의 WebView **/
	private WebView mWv = null;
	/** 팝업의 MsgTextView **/
	private TextView mMsgTextView = null;
	/**
	 * Replaced on each intent and each broadcast; bottomLayoutSetting, the click wiring and the
	 * load in webViewSetting read its msgType.
	 */
	private PushMsg pushMsg;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so content can be replaced while the
	 * popup stays open without rebuilding the layout or restarting the timer.
	 */
	BroadcastReceiver changeContentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reassigns the shared pushMsg, so later bottom-button and load decisions see the new
			// type.
			pushMsg = new PushMsg(intent.getExtras());

			// A Handler created here binds to the looper of the receiving thread; with a null
			// scheduler at registration, that is the main thread, where views may be touched.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					CLog.e("Push Popup Receiver!!!");
					// Only the view built for the current layout is non-null, so a "T" message
					// reaches a text popup and an "H" or "L" message reaches a rich popup; other
					// combinations are ignored.
					if ("T".equals(pushMsg.msgType) && mMsgTextView != null) {
						mMsgTextView.setText(pushMsg.notiMsg);
					} else if (("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) && mWv != null) {
						// Blanks the page first so the old content is not left showing while the
						// new load starts.
						mWv.loadData("", "Text/html", "UTF8");
						// An "L" message loads the URL directly only when it starts with "http";
						// everything else is shown as inline HTML.
						if ("L".equals(pushMsg.msgType) && pushMsg.message.startsWith("http")) {
							mWv.loadUrl(pushMsg.message);
						} else {
							mWv.loadDataWithBaseURL(null, pushMsg.message, "text/html", "utf-8", null);
						}
					}
					
				}
			});
		}
	};
	/** Popup showing time을 위한 Timer **/
	private Timer mPopupTimer = null;
	/** Button Image의 Resource ID **/
	private int[] mnResId = null;
	/** Popup에서 설정한 Bottom Text Button의 갯수 **/
	private int mnBottomTextBtnCount = 0;
	/** Popup에서 설정한 Bottom Rich Button의 갯수 **/
	private int mnBottomRichBtnCount = 0;
	/** Popup의 최대 가로 길이 **/
	private int mnMaxWidth = 0;
	/** property에서 Popup showing time값을 가져와서 저장. **/
	private int pushPopupShowingTime = 0;
	/** Popup의 showing time의 변화하는 값을 저장 **/
	private int mShowingTime = 0;
	/** Popup에 SET과 관련된 APMSPopupUtil Class **/
	private APMSPopupUtil aPMSPopupUtil = null;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the popup appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = this;
		aPMSPopupUtil = new APMSPopupUtil();
		aPMSPopupUtil.setParmSetting(mContext);
		// mResData holds the saved style keys; the builders check each key with containsKey to
		// choose a color over a resource background.
		aPMSPopupUtil.mResData = aPMSPopupUtil.getSaveMapData();
		/*
		 *  activity setting
		 */
		popupActivity = this;
		aPMSPopupUtil.setActivity(popupActivity);
		/*
		 *  device size
		 */
		int[] deviceSize = PhoneState.getDeviceSize(this);
		// 80 percent of the shorter screen side, so the width fits in both orientations, e.g.
		// 1080x1920 gives round(1080 * 0.8) = 864.
		mnMaxWidth = (int) Math.round(((deviceSize[0] < deviceSize[1] ? deviceSize[0] : deviceSize[1]) * 0.80));

		/*
		 *  set RelativeLayout
		 */
		mRmainLayout = new RelativeLayout(this);
		// Main container; its 50 px padding and centered gravity keep the popup body off the
		// screen edges.
		mRmainLayout.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, FILL_PARENT));
		mRmainLayout.setGravity(Gravity.CENTER);
		mRmainLayout.setPadding(50, 50, 50, 50);
		/*
		 *  Popup timer
		 */
		mPopupTimer = new Timer();
		/*
		 *  showing time from properties
		 */
		if (!StringUtil.isEmpty(ProPertiesFileUtil.getString(mContext, "push_popup_showing_time"))) {
			// The property is in milliseconds, because the timer subtracts 1000 per one-second
			// tick. A non-numeric value throws NumberFormatException here; without the property
			// the value stays 0.
			pushPopupShowingTime = Integer.valueOf(ProPertiesFileUtil.getString(mContext, "push_popup_showing_time"));
		}

		// The third argument is a permission the sender must hold, so only broadcasts from holders
		// of that permission reach changeContentReceiver.
		mContext.registerReceiver(changeContentReceiver, new IntentFilter("receiver_popup_change"), "com.valtarel.sdk.permission.POPUP_CHANGE", null);

		/*
		 *  popup ui setting
		 */
		settingPopupUI(getIntent());

		// Set after settingPopupUI so the views are already in mRmainLayout when the layout is
		// first drawn.
		setContentView(mRmainLayout);
	}

	@Override
	protected void onResume() {
		try {
			// Calls WebView.onResume by reflection, then resumes WebView timers. Any exception is
			// ignored, including the one raised when mWv is null because a text popup was built.
			Class.forName("android.webkit.WebView").getMethod("onResume").invoke(mWv);
			mWv.resumeTimers();
		} catch (Exception e) {
		}
		super.onResume();
		// Passing 0 for both animations turns off the activity transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWv != null) {
			// Loads an empty page so the WebView stops showing the old content.
			mWv.loadData("", "Text/html", "UTF8");
		}

		// Pairs with the registerReceiver call in onCreate; the same mContext must be used for
		// both.
		mContext.unregisterReceiver(changeContentReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the new message from now on.
		setIntent(intent);
		// A cancelled Timer cannot schedule again, so a new one is created before settingPopupUI
		// schedules the countdown.
		mPopupTimer.cancel();
		mPopupTimer = new Timer();
		// Removes the previous popup so the rebuild does not stack a second body in the layout.
		mRmainLayout.removeAllViews();
		settingPopupUI(intent);
	}

	/**
	 * apmsPopuputil로부터 data를 받아온다.
	 *
	 */
	private void dataSetting() {
		// Only the code-built path needs these values; bottomLayoutSetting reads the counts and
		// names, and bottomLinearLayoutSetting reads the image IDs by button index.
		mnBottomTextBtnCount = aPMSPopupUtil.getBottomTextBtnCount();
		mnBottomRichBtnCount = aPMSPopupUtil.getBottomRichBtnCount();
		mnResId = aPMSPopupUtil.getBottomBtnImageResource();
		mStrBtnName = aPMSPopupUtil.getBottomBtnTextName();

	}

	/**
	 * 팝업을 설정한 ui로 setting한다.
	 * @param intent
	 */
	public void settingPopupUI(Intent intent) {
		// Guards calls from outside onCreate, which would otherwise reach the view builders with
		// no context.
		if (mContext == null) {
			mContext = this;
		}

		pushMsg = new PushMsg(intent.getExtras());
		CLog.i(pushMsg + "");

		// Gives the util the message id before any button or link listener that it returns can
		// fire.
		aPMSPopupUtil.setMsgId(pushMsg.msgId);

		// When the util has no flag stored, the XML layout path is used.
		boolean isDefaultPopup = true;
		/*
		 *  default layout setting.
		 */
		if (aPMSPopupUtil.getXmlAndDefaultFlag() != null) {
			isDefaultPopup = aPMSPopupUtil.getXmlAndDefaultFlag().booleanValue();
		}

		try {
			/*
			 *  push xml fileters
			 */
			if (isDefaultPopup) {
				View view = null;
				// Any type other than "H" or "L" is treated as a text message and shows notiMsg;
				// rich types show message.
				if (!"H".equals(pushMsg.msgType) && !"L".equals(pushMsg.msgType)) {
					view = inflate.inflate(aPMSPopupUtil.getLayoutXMLTextResId(), null);
					getXMLTextPopup(view, pushMsg.notiMsg);
				} else {
					view = inflate.inflate(aPMSPopupUtil.getLayoutXMLRichResId(), null);
					getXMLRichPopup(view, pushMsg.message);
				}
				mRmainLayout.addView(view);
			} else {
				/*
				 * linear layout 만듬.
				 */
				dataSetting();
				final LinearLayout backGroundll = new LinearLayout(mContext);
				// The body is fixed at mnMaxWidth, e.g. 864 px, and grows in height with its
				// content.
				mlilp = new LinearLayout.LayoutParams(mnMaxWidth, WRAP_CONTENT);

				mlilp.gravity = Gravity.CENTER;
				backGroundll.setLayoutParams(mlilp);
				backGroundll.setOrientation(LinearLayout.VERTICAL);

				//Popup 배경 이미지 set
				if (aPMSPopupUtil.mResData.containsKey("popup_background_color")) {
					backGroundll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getPopUpBackColor()));
				} else if (aPMSPopupUtil.mResData.containsKey("popup_background_res_id")) {
					backGroundll.setBackgroundResource(aPMSPopupUtil.getPopupBackImgResource());
				}

				

				if (!"H".equals(pushMsg.msgType) && !"L".equals(pushMsg.msgType)) {
					backGroundll.addView(getTextPopup(pushMsg.notiMsg));
				} else {
					backGroundll.addView(getRichPopup(pushMsg.message));
				}
				mRmainLayout.addView(backGroundll);
			}
		} catch (NullPointerException npe) {
			// A view missing from an XML layout, or a missing setting, ends up here; the popup
			// keeps whatever was built before the failure, and the timer is still scheduled.
			CLog.e(npe.getMessage());
		}
		
		// Restarts the countdown from the configured total on each build.
		mShowingTime = pushPopupShowingTime;
		
		// Ticks at 0 ms and then once a second on the Timer thread. With 3000 the value goes 2000,
		// 1000, 0, -1000 over four ticks, and the fifth tick, about four seconds in, cancels and
		// finishes. With 0 the popup closes after about one second.
		mPopupTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mShowingTime > -1) {
					mShowingTime = mShowingTime - 1000;
				} else {
					mPopupTimer.cancel();
					finish();
				}
			}
		}, 0, 1000);	
	}
	
	

	/**
	 * Popup의 addview를 만든다. ( 팝업 최 상단 부분의 Layout )
	 * 
	 * @return Title을 LinearLayout의 형태로 넣은상태로 Return한다.
	 */
	private View getTopLayoutSetting() {
		/*
		 *  Main LinearLayout setting
		 */
		LinearLayout topMainll = new LinearLayout(mContext);
		// mlilp is shared scratch space; every builder overwrites it before use, so its value is
		// only valid right after it is set.
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);

		mlilp.gravity = Gravity.CENTER;
		topMainll.setOrientation(LinearLayout.VERTICAL);
		topMainll.setLayoutParams(mlilp);
		topMainll.setPadding(15, 15, 15, 15);

		try {
			// Color first, then resource. An unparsable color string throws inside parseColor, is
			// logged, and leaves the default background.
			if (aPMSPopupUtil.mResData.containsKey("top_background_color")) {
				topMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getTopBackColor()));
			} else if (aPMSPopupUtil.mResData.containsKey("top_background_res_id")) {
				topMainll.setBackgroundResource(aPMSPopupUtil.getTopBackImgResource());
			}
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}

		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		// A title type of "text" gets a TextView and "image" gets an ImageView; any other value
		// leaves the top bar empty, apart from its background.
		if ("text".equals(aPMSPopupUtil.getTopTitleType())) {
			TextView txt = new TextView(mContext);
			txt.setLayoutParams(mlilp);
			txt.setGravity(Gravity.CENTER);

			try {
				txt.setTextColor(Color.parseColor(aPMSPopupUtil.getTopTitleTextColor()));
				txt.setTextSize(aPMSPopupUtil.getTopTitleTextSize());
				txt.setText(aPMSPopupUtil.getTopTitleName());
			} catch (Exception e) {
				CLog.e(e.getMessage());
			}
			topMainll.addView(txt);
		} else if ("image".equals(aPMSPopupUtil.getTopTitleType())) {
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(mlilp);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			try {
				iv.setImageResource(aPMSPopupUtil.getTopTitleImgResource());
			} catch (Exception e) {
				CLog.e(e.getMessage());
			}
			topMainll.addView(iv);
		}

		return topMainll;
	}

	/**
	 * 데이터를 받아서 PopupView를 만들어 준다.
	 *
	 * @param msg
	 *            받은 데이터 값.
	 * @return LinearLayout의 형태로 리턴.
	 */
	private View getTextPopup(String msg) {
		CLog.i("getTextPopup");
		LinearLayout contentMainll = new LinearLayout(mContext);
		// Children are added top bar first, then the message, then the buttons, so they stack in
		// that order in this vertical layout.
		mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);

		mlilp.weight = 1;
		contentMainll.setOrientation(LinearLayout.VERTICAL);
		contentMainll.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));

		try {
			// Same color-over-resource rule as the top bar, but read from the content keys.
			if (aPMSPopupUtil.mResData.containsKey("content_background_color")) {
				contentMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getContentBackColor()));
			} else if (aPMSPopupUtil.mResData.containsKey("content_background_res_id")) {
				contentMainll.setBackgroundResource(aPMSPopupUtil.getContentBackImgResource());
			}
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}

		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.setMargins(15, 15, 15, 15);
		// Kept in a field so changeContentReceiver can replace the text later.
		mMsgTextView = new TextView(mContext);
		mMsgTextView.setLayoutParams(mlilp);
		try {
			// If the color or size setting fails, the TextView keeps the default for the failed
			// value and for any setting after it, but the text is still set below.
			mMsgTextView.setTextColor(Color.parseColor(aPMSPopupUtil.getContentTextColor()));
			mMsgTextView.setTextSize(aPMSPopupUtil.getContentTextSize());
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
		mMsgTextView.setText(msg);

		if (aPMSPopupUtil.getTopLayoutFlag()) {
			contentMainll.addView(getTopLayoutSetting());
		}
		contentMainll.addView(mMsgTextView);

		contentMainll.addView(bottomLayoutSetting());

		return contentMainll;
	}

	/**
	 * Text popup을 Xml 형태로 만들때 View를 Setting 한다
	 * @param view
	 * @param msg
	 */
	private void getXMLTextPopup(View view, String msg) {
		CLog.i("getXMLTextPopup");
		/*
		 *  Popup에서 받은 Textview의 xml tag name과 등록한 tag name이 일치 해야한다.
		 */
		mMsgTextView = (TextView) aPMSPopupUtil.getSerachView(view, TEXTVIEW, "ContentTextView");
		mMsgTextView.setText(msg);

		/*
		 *  Bottom button setting
		 */
		String[] viewtype = aPMSPopupUtil.getXMLTextButtonType();
		String[] viewTagName = aPMSPopupUtil.getXMLTextButtonTagName();
		// Type and tag arrays are read in parallel, so the tag array needs at least as many
		// entries as the type array. Button i fires the text listener at the same index i.
		for (int i = 0; i < viewtype.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own index.
			final int tempCount = i;
			View buttonView = aPMSPopupUtil.getSerachView(view, aPMSPopupUtil.getViewType(viewtype[i]), viewTagName[i]);
			buttonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is looked up at click time, so it reflects the util's state
					// then, not when the popup was built.
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getTextBottomBtnClickListener(tempCount);
					btnEvent.onClick();
				}
			});
		}

	}

	/**
	 * Richpopup의 View를 Setting한다.
	 *
	 * @param url
	 *            받은 Url 주소.
	 * @return Rich popup을 LinearLayout형태로 Return
	 */
	private View getRichPopup(String url) {
		CLog.i("getRichPopup");
		mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);

		mlilp.weight = 1;
		LinearLayout contentMainll = new LinearLayout(mContext);
		contentMainll.setOrientation(LinearLayout.VERTICAL);
		contentMainll.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));

		/*
		 *  리치 팝업 부분 컬러 설정.
		 */
		try {
			if (aPMSPopupUtil.mResData.containsKey("content_background_color")) {
				contentMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getContentBackColor()));
			} else if (aPMSPopupUtil.mResData.containsKey("content_background_res_id")) {
				contentMainll.setBackgroundResource(aPMSPopupUtil.getContentBackImgResource());
			}
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}

		// WebView and progress bar share these weighted params; the bar is hidden once loading
		// reaches 100.
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.weight = 1;
		// Kept in a field so onResume, onDestroy and the receiver can reach it.
		mWv = new WebView(mContext);
		mWv.setLayoutParams(mlilp);
		ProgressBar prg = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		// Starts half full; the WebChromeClient replaces the value as the page loads.
		prg.setProgress(50);
		prg.setLayoutParams(mlilp);

		// Called before the views are added, so the load can start while the layout is still being
		// built.
		webViewSetting(prg, url);

		if (aPMSPopupUtil.getTopLayoutFlag()) {
			contentMainll.addView(getTopLayoutSetting());
		}
		contentMainll.addView(mWv);
		contentMainll.addView(prg);
		contentMainll.addView(bottomLayoutSetting());
		return contentMainll;
	}

	/**
	 * Rich popup을 XMl형태로 만들때 View를 Setting 한다.
	 *
	 * @param view
	 * @param url
	 */
	private void getXMLRichPopup(View view, String url) {
		CLog.i("getXMLRichPopup");

		// The XML rich layout must provide both views under these tag names; webViewSetting uses
		// both right away.
		ProgressBar prg = (ProgressBar) aPMSPopupUtil.getSerachView(view, PROGRESSBAR, "ContentProgressBar");
		mWv = (WebView) aPMSPopupUtil.getSerachView(view, WEBVIEW, "ContentWebView");
		webViewSetting(prg, url);

		/*
		 *  Bottom button의 Tag name으로 한다음 OnClickListen을 Setting.
		 */
		String[] viewtype = aPMSPopupUtil.getXMLRichButtonType();
		String[] viewTagName = aPMSPopupUtil.getXMLRichButtonTagName();
		// Mirrors the text case, but fires the rich listener for each index.
		for (int i = 0; i < viewtype.length; i++) {
			final int tempCount = i;
			View buttonView = aPMSPopupUtil.getSerachView(view, aPMSPopupUtil.getViewType(viewtype[i]), viewTagName[i]);
			buttonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getRichBottomBtnClickListener(tempCount);
					btnEvent.onClick();
				}
			});
		}
	}

	/**
	 * WebView에 대한 설정을 하고 컨텐츠를 Load 한다.
	 *
	 * @param prg
	 * @param url
	 */
	@SuppressLint("SetJavaScriptEnabled") private void webViewSetting(final ProgressBar prg, final String url) {
		// Starts each popup with no cache, history or form data from an earlier message.
		mWv.clearCache(true);                               // cache clear
		mWv.clearHistory();                                 // url history clear
		mWv.clearFormData();

		try {
		mWv.setBackgroundColor(16973839); //web view back ground color
		} catch(Exception e) {
			CLog.e(e.getMessage());
		}

		// Hides both scroll bars, while scrolling itself stays enabled.
		mWv.setHorizontalScrollBarEnabled(false);  // scroll bar flag (false = hidden)
		mWv.setVerticalScrollBarEnabled(false);
		WebSettings settings = mWv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		// Wide viewport plus overview mode lays the page out at its own viewport width and zooms
		// out to fit the popup.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setGeolocationEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// Replaced on the first non-move touch by the listener in the touch handler below.
		mWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bReturn = false;
				CLog.e("webViewClient:url=" + url);
				if (url.startsWith(APP_SCHEME)) {
					bReturn = true;
				}
				return bReturn;
			}
		});

		mWv.setWebChromeClient(new WebChromeClient() {
			@Override public void onProgressChanged(WebView view,
					int newProgress) {
				super.onProgressChanged(view, newProgress);
				prg.setProgress(newProgress);
				// Once loading completes, the bar is removed from the layout, so it no longer
				// takes space.
				if (newProgress >= 100) {
					prg.setVisibility(View.GONE);
				}
			}
		});

		// WebView Bridge
		APMSWebViewBridge pmsBridge = new APMSWebViewBridge(mContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // below API 17 every public method of the bridge is open to the page
			mWv.addJavascriptInterface(pmsBridge, "pms");
		}
		CLog.i("url: " + url);

		// Loads on the UI thread. The choice is an "L" message starting with "http" loaded as a
		// URL, then an "H" message whose markup holds a non-empty dlink tag loaded as that link,
		// and anything else loaded as markup with the bundled script added.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("L".equals(pushMsg.msgType) && url.startsWith("http")) {
					mWv.loadUrl(url);
				} else {
					String dlink = null;
					if ("H".equals(pushMsg.msgType)) {
						// parserHtml returns null when the markup is not well-formed XML, which
						// leads to the markup branch.
						HashMap<String, String> htmlData = parserHtml(url);
						if (htmlData != null) {
							dlink = htmlData.get(DLINK);
						}
					}

					// Both a missing tag and an empty tag text fall back to showing the markup.
					if (dlink == null || StringUtil.isEmpty(dlink)) {
						String script = APMSUtil.loadJsScript(mContext, "apms-sdk.js");
						// The script text is added after the message markup and the combined
						// string is passed through changeUrl. The fixed base URL lets relative
						// links in the markup resolve against it.
						mWv.loadDataWithBaseURL("tms://push.example/", changeUrl(url + script), "text/html", "utf-8", null);
					} else {
						// direct link
						mWv.loadUrl(dlink);
					}

				}


			}
		});

		// Any touch restarts the countdown, so the popup stays open while the user interacts with
		// it.
		mWv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mShowingTime < pushPopupShowingTime) {
					mShowingTime = pushPopupShowingTime;
				}

				// On a tap, but not a drag, the client is swapped so that the next navigation goes
				// to the rich link listener with the URL, and the WebView does not load it.
				if (event.getAction() != MotionEvent.ACTION_MOVE) {

					((WebView)v).setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView webView, String url) {
							CLog.e("webViewClient:url=" + url);

							aPMSPopupUtil.setWebLinkUrl(url);
							APMSPopupUtil.touchEventListener touchEvent = aPMSPopupUtil.getRichLinkTouchListener();
							touchEvent.onTouch();

							return true;
						}
					});
				}

				// Returns false so the WebView still handles the touch itself, including scrolling
				// and link clicks.
				return false;
			}
		});
	}

	/**
	 * Rich Text에 Html형식을 String로 받아 DirectLink 태그가 있는지 찾는다.
	 * @param data html format String;
	 * @return
	 */
	private HashMap<String, String> parserHtml(String data) {
		CLog.d("parserHtml data : " + data);
		// Maps each closing tag name to the text gathered since the most recent opening tag; a
		// repeated tag name keeps its last value.
		HashMap<String, String> htmlDataTag = new HashMap<String, String>();
		StringBuffer sBuffer = new StringBuffer();
				
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();

			// getBytes uses the platform charset, and the null encoding lets the parser detect the
			// encoding itself.
			parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
			
			int eventType = parser.getEventType();
			String endTag;
			String strSBuffer;
			String strSAppend;
			// Example: "<msg><dlink>x</dlink></msg>" clears the buffer at both opening tags,
			// gathers "x", stores dlink = "x", and then also stores msg = "x", because closing
			// tags do not clear the buffer.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// NOP
			    } else if (eventType == XmlPullParser.START_TAG) {
			    	// capacity is at least the length, and delete clamps its end to the length, so
			    	// this empties the buffer.
			    	sBuffer.delete(0, sBuffer.capacity());
			    } else if (eventType == XmlPullParser.END_TAG) {
			        endTag = parser.getName();
			        if (endTag != null && !endTag.isEmpty()) {
			        	strSBuffer = sBuffer.toString();
			        	CLog.d("endTag : " + endTag + " / strSBuffer : " + strSBuffer);
			        	htmlDataTag.put(endTag, strSBuffer);	
			        }
			    } else if (eventType == XmlPullParser.TEXT) {
			    	strSAppend = parser.getText();
			    	sBuffer.append(strSAppend);
			    	CLog.d("sBuffer : " + sBuffer.toString() + " / strSAppend : " + strSAppend);
			    }
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Returning null on parse or read failure tells webViewSetting to show the markup as
			// it is.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return htmlDataTag;
	}

	/**
	 * Bottom의 ui setting
	 *
	 * @return Return bottom Linear Layout
	 */
	private View bottomLayoutSetting() {
		LinearLayout bottomMainll = new LinearLayout(mContext);
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		bottomMainll.setLayoutParams(mlilp);
		bottomMainll.setOrientation(LinearLayout.HORIZONTAL); // Horizontal　Bottom Popup
		bottomMainll.setGravity(Gravity.CENTER);

		try {
			if (aPMSPopupUtil.mResData.containsKey("bottom_Background_color")) {
				bottomMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getBottomBackColor()));
			} else if (aPMSPopupUtil.mResData.containsKey("bottom_Background_res_id")) {
				bottomMainll.setBackgroundResource(aPMSPopupUtil.getBottomBackImgResource());
			}
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
		int count = 0;
		// Text and rich popups each have their own button count.
		if (!"H".equals(pushMsg.msgType) && !"L".equals(pushMsg.msgType)) {
			count = mnBottomTextBtnCount;
		} else {
			count = mnBottomRichBtnCount;
		}

		// mStrBtnName needs at least count entries; with count 0 the bottom bar is an empty row.
		LinearLayout[] bottomSubll = new LinearLayout[count];
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				bottomSubll[i] = (LinearLayout) bottomLinearLayoutSetting(mStrBtnName[i], i, count);
				bottomMainll.addView(bottomSubll[i]);
			}
		}

		return bottomMainll;
	}

	/**
	 * Popup xml size에 맞추어서 width 사이즈 조정.
	 *
	 * @param btnName
	 * @param count
	 * @param totalcount
	 * @return
	 */
	private View bottomLinearLayoutSetting(String btnName, final int count, int totalcount) {
		View view = null;
		LinearLayout ll = new LinearLayout(mContext);
		// Two buttons each get weight 50 and split the row equally; any other count gives each
		// button a fixed width of half the popup, e.g. 864 / 2 = 432 px.
		if (totalcount == 2) {
			mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
			mlilp.weight = 50;
		} else {
			mlilp = new LinearLayout.LayoutParams(mnMaxWidth / 2, WRAP_CONTENT);
		}
		mlilp.setMargins(15, 15, 15, 15);

		ll.setLayoutParams(mlilp);
		// With an image resource, mnResId must have an entry at this index. The whole cell becomes
		// the clickable view and may show its label in a TextView over the image.
		if (aPMSPopupUtil.mResData.containsKey("bottom_btn_res_id")) {
			ll.setBackgroundResource(mnResId[count]);
			if (aPMSPopupUtil.getBottomTextViewFlag()) {
				ll.addView(bottomImageBackToText(btnName));
			}
			view = ll;
		} else {
			Button btn = new Button(mContext);
			btn.setText(btnName);
			// Without an image, a plain Button fills the cell and receives the click.
			ll.addView(btn, new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));
			view = btn;
		}

		// The listener index matches the button position, so the util's text or rich listener list
		// must follow the same order as the names.
		if (!"H".equals(pushMsg.msgType) && !"L".equals(pushMsg.msgType)) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getTextBottomBtnClickListener(count);
					btnEvent.onClick();
				}
			});
		} else {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getRichBottomBtnClickListener(count);
					btnEvent.onClick();
				}
			});
		}

		// The wrapper is returned in both cases, so bottomLayoutSetting always adds a
		// LinearLayout.
		return ll;
	}

	/**
	 *
	 * Bottom 버튼에 이미지를 넣었을때 Text가 위에 올라가는 형태의 View를 만든다.
	 *
	 * @param imgText
	 *            Bottom text Name. (Text내용)
	 * @return 해당 내용을 TextView로 만듬
	 */
	private View bottomImageBackToText(String imgText) {
		TextView text = new TextView(mContext);
		// Fills the cell width with centered text over the background image.
		text.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, WRAP_CONTENT));
		text.setText(imgText);
		try {
			text.setTextColor(Color.parseColor(aPMSPopupUtil.getBottomBtnTextColor()));
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
		text.setGravity(Gravity.CENTER);
		text.setPadding(10, 10, 10, 10);
		text.setTextSize(aPMSPopupUtil.getBottomBtnTextSize());

		return text;
	}

	/**
	 * Above API 16 this removes only the exact substring ", target-densitydpi=device-dpi"; for
	 * example "width=device-width, target-densitydpi=device-dpi" becomes "width=device-width".
	 * Older versions get the string unchanged.
	 */
	private String changeUrl(String url) {
		String temp = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			int index = url.indexOf("target-densitydpi");
			if (index != -1) temp = url.replace(", target-densitydpi=device-dpi", "");
			else temp = url;
		} else {
			temp = url;
		}
		return temp;
	}
}

/*
 * Shows an incoming push message in a popup window that can appear over the lock screen, with a
 * layout either inflated from XML resources or built in code from style values held by
 * APMSPopupUtil. onCreate configures that util, registers a receiver for content-change broadcasts
 * and calls settingPopupUI, which reads a PushMsg from the intent and builds the view. onNewIntent
 * clears the layout and rebuilds it. Text messages go into a TextView; "H" and "L" messages go
 * into a WebView prepared by webViewSetting, which picks a URL or HTML to load, partly via
 * parserHtml. A one-second Timer counts the showing time down and finishes the activity, and a
 * touch on the web view resets the count.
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
import android.text.Html;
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
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushPopupActivity extends Activity implements IAPMSConsts
{
	/**
	 * The first WebViewClient consumes URLs with this prefix by returning true, so the WebView
	 * does not navigate to them.
	 */
	private static final String APP_SCHEME = "pms:";
	/**
	 * Key looked up in the map from parserHtml; it takes precedence over the "img" and "a" entries
	 * when webViewSetting picks a link.
	 */
	private static final String DLINK = "dlink";

	/**
	 * These match the platform's MATCH_PARENT (-1) and WRAP_CONTENT (-2) layout constants.
	 */
	private static final int FILL_PARENT = -1;
	private static final int WRAP_CONTENT = -2;

	/**
	 * Static reference to the most recently created instance, handed to APMSPopupUtil in onCreate;
	 * each new instance overwrites it.
	 */
	private static Activity PushPopupActivity = null;
	private LayoutInflater inflate = null;
	private Context mContext = null;

	/**
	 * Button labels indexed by button position; bottomLayoutSetting reads one entry per button, so
	 * the array needs at least that many entries.
	 */
	private String[] mStrBtnName = null;

	private RelativeLayout mRmainLayout = null;
	/**
	 * Shared scratch LayoutParams that every builder method reassigns; a fresh object is created
	 * before each use, so views do not share one instance by accident.
	 */
	private LinearLayout.LayoutParams mlilp = null;

	/**
	 * The builder that ran last sets these; the broadcast receiver updates them in place.
	 */
	private WebView mWv = null;
	private TextView mMsgTextView = null;

	private PushMsg pushMsg = null;
	// 수신받는 Push Broadcast
	BroadcastReceiver changeContentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Push Message 객체 생성
			pushMsg = new PushMsg(intent.getExtras());

			// Handler() binds to the current thread's looper; this receiver has no handler
			// argument, so onReceive runs on the main thread and the update is queued there.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					CLog.e("Push Popup Receiver!!!");
					// Root Layout에 Text형 팝업 설정
					if ("T".equals(pushMsg.msgType) && mMsgTextView != null)
					{
						mMsgTextView.setText(pushMsg.notiMsg);
					}
					// Root Layout에 Rich형 팝업 설정
					else if (("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) && mWv != null)
					{
						// Blanks the current page before the new content loads.
						mWv.loadData("", "Text/html", "UTF8");

						// An "L" body that starts with http is loaded as a page; every other H/L
						// body is rendered as HTML with no base URL, without the link extraction
						// or script injection done in webViewSetting.
						if ("L".equals(pushMsg.msgType) && pushMsg.message.startsWith("http"))
							mWv.loadUrl(pushMsg.message);
						else
							mWv.loadDataWithBaseURL(null, pushMsg.message, "text/html", "utf-8", null);
					}
				}
			});
		}
	};
	// Popup Show를 유지하는 타이머
	private Timer mPopupTimer = null;

	/**
	 * Drawable ids for image-style bottom buttons, indexed by button position.
	 */
	private int[] mnResId = null;

	/**
	 * Separate counts for text and rich popups; bottomLayoutSetting picks one by message type.
	 */
	private int mnBottomTextBtnCount = 0;
	private int mnBottomRichBtnCount = 0;

	/**
	 * Popup width in pixels, computed in onCreate.
	 */
	private int mnMaxWidth = 0;

	/**
	 * Configured display time in milliseconds (0 when the property is absent); mShowingTime is the
	 * countdown the timer decrements and a touch resets.
	 */
	private int pushPopupShowingTime = 0;
	private int mShowingTime = 0;

	private APMSPopupUtil aPMSPopupUtil = null;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is called at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContext = this;
		// Util에 environment 설정
		aPMSPopupUtil = new APMSPopupUtil();
		// The util needs the context before getSaveMapData; the keys in mResData decide which
		// background and button branches apply below.
		aPMSPopupUtil.setParmSetting(mContext);
		aPMSPopupUtil.mResData = aPMSPopupUtil.getSaveMapData();

		PushPopupActivity = this;
		aPMSPopupUtil.setActivity(PushPopupActivity);
		// Device Size 가져오기
		int[] deviceSize = PhoneState.getDeviceSize(this);
		// 디바이스의 가로, 세로 비교하여 작은 쪽의 80%
		mnMaxWidth = (int) Math.round(((deviceSize[0] < deviceSize[1] ? deviceSize[0] : deviceSize[1]) * 0.8));
		mRmainLayout = new RelativeLayout(this);
		mRmainLayout.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, FILL_PARENT));
		mRmainLayout.setGravity(Gravity.CENTER);
		mRmainLayout.setPadding(50, 50, 50, 50);

		// The timer must exist before settingPopupUI schedules the countdown on it.
		mPopupTimer = new Timer();

		// 팝업이 보여지는 시간 가져오기
		if (!StringUtil.isEmpty(ProPertiesFileUtil.getString(mContext, "push_popup_showing_time")))
			pushPopupShowingTime = Integer.valueOf(ProPertiesFileUtil.getString(mContext, "push_popup_showing_time"));

		// On API 33+ RECEIVER_NOT_EXPORTED accepts only broadcasts from this app; on older
		// versions a sender must hold the named permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mContext.registerReceiver(changeContentReceiver, new IntentFilter("receiver_popup_change"), Context.RECEIVER_NOT_EXPORTED);
		else
			mContext.registerReceiver(changeContentReceiver, new IntentFilter("receiver_popup_change"), "com.valtarel.sdk.permission.POPUP_CHANGE", null);

		// 팝업 화면 세팅
		settingPopupUI(getIntent());
		// settingPopupUI has already filled mRmainLayout, so the finished popup becomes the
		// content view.
		setContentView(mRmainLayout);
	}

	@Override
	protected void onResume()
	{
		// web resumeTimers
		try
		{
			// The reflective call and resumeTimers sit in one try; if mWv is null or the call
			// throws, the exception is swallowed and resumeTimers is skipped.
			Method onResume = WebView.class.getMethod("onResume");
			onResume.invoke(mWv);
			mWv.resumeTimers();
		}
		catch (Exception e)
		{}

		super.onResume();
		// Zero animation ids turn off the transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mWv != null)
		{
			// Loading empty data stops the content the page was showing.
			mWv.loadData("", "Text/html", "UTF8");
		}

		// Pairs with the registration in onCreate.
		mContext.unregisterReceiver(changeContentReceiver);
	}

	// Activity가 실행 된 후, onStart() and onResume() 사이에
	// 오는 생명주기 메서드
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		// A cancelled Timer cannot take new tasks, so a new one replaces it before settingPopupUI
		// schedules the countdown for the new message.
		mPopupTimer.cancel();
		mPopupTimer = new Timer();
		// Old views are removed so the new popup does not stack on the previous one.
		mRmainLayout.removeAllViews();
		settingPopupUI(intent);
	}

	/**
	 * Only the code-built path calls this, and it must run before bottomLayoutSetting, which reads
	 * the counts, resource ids and labels loaded here.
	 */
	private void dataSetting()
	{
		// 버튼 수
		mnBottomTextBtnCount = aPMSPopupUtil.getBottomTextBtnCount();
		mnBottomRichBtnCount = aPMSPopupUtil.getBottomRichBtnCount();
		// Add 버튼 Resource
		mnResId = aPMSPopupUtil.getBottomBtnImageResource();
		// Add 버튼 Text
		mStrBtnName = aPMSPopupUtil.getBottomBtnTextName();
	}

	/**
	 * 팝업창에 대한 기본 UI 및 클릭 리스너 세팅
	 * 
	 * @param intent
	 */
	public void settingPopupUI(Intent intent)
	{
		// Set Context
		if (mContext == null)
			mContext = this;
		// Push Message 객체 생성
		pushMsg = new PushMsg(intent.getExtras());

		CLog.i(pushMsg + "");

		// The util keeps the message id for its button and link listeners.
		aPMSPopupUtil.setMsgId(pushMsg.msgId);

		// When the util returns null, the XML layout path is used by default.
		boolean isDefaultPopup = true;

		if (aPMSPopupUtil.getXmlAndDefaultFlag() != null)
		{
			isDefaultPopup = aPMSPopupUtil.getXmlAndDefaultFlag();
		}

		View view = null;
		try
		{
			// XML path: inflate the layout resource for the message type, then find content views
			// and buttons inside it by tag.
			if (isDefaultPopup)
			{
				if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType))
				{
					view = inflate.inflate(aPMSPopupUtil.getLayoutXMLRichResId(), null);
					getXMLRichPopup(view, pushMsg.message);
				}
				else
				{
					view = inflate.inflate(aPMSPopupUtil.getLayoutXMLTextResId(), null);
					getXMLTextPopup(view, pushMsg.notiMsg);
				}
				mRmainLayout.addView(view);
			}
			else
			{
				// 데이터 설정
				dataSetting();
				LinearLayout backGroundll = new LinearLayout(mContext);
				// The card is mnMaxWidth wide and centred inside the padded root layout.
				mlilp = new LinearLayout.LayoutParams(mnMaxWidth, WRAP_CONTENT);
				mlilp.gravity = Gravity.CENTER;
				backGroundll.setLayoutParams(mlilp);
				backGroundll.setOrientation(LinearLayout.VERTICAL);

				// A background color key takes precedence over a background image key; with
				// neither, the card has no background set.
				if (aPMSPopupUtil.mResData.containsKey("popup_background_color"))
					backGroundll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getPopUpBackColor()));
				else if (aPMSPopupUtil.mResData.containsKey("popup_background_res_id"))
					backGroundll.setBackgroundResource(aPMSPopupUtil.getPopupBackImgResource());

				if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType))
				{
					backGroundll.addView(getRichPopup(pushMsg.message));
				}
				else
				{
					backGroundll.addView(getTextPopup(pushMsg.notiMsg));
				}
				mRmainLayout.addView(backGroundll);
			}
		}
		catch (NullPointerException e)
		{
			// A NullPointerException during building, such as a tag not found in the inflated
			// layout, is only logged; whatever views were added stay, and the countdown below is
			// still scheduled.
			CLog.e(e.getMessage());
		}

		// 팝업이 보여지는 시간 설정
		mShowingTime = pushPopupShowingTime;
		// 일정한 시간 뒤에 팝업 화면 종료
		mPopupTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Ticks run at 0 s, 1 s, 2 s and so on. With 3000 ms the value goes 2000, 1000, 0,
				// -1000 over four ticks, and the fifth tick (at 4 s) finishes the activity; with 0
				// the popup closes on the second tick, about one second in.
				if (mShowingTime > -1)
				{
					mShowingTime = mShowingTime - 1000;
				}
				else
				{
					mPopupTimer.cancel();
					finish();
				}
			}
		}, 0, 1000);
	}

	/**
	 * Method is TopLayoutSetting Method
	 * 
	 * 
	 */
	private View getTopLayoutSetting()
	{
		// TopLayout Setting
		LinearLayout topMainll = new LinearLayout(mContext);
		// Full-width header with 15 px padding; a color key takes precedence over an image key for
		// its background.
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		topMainll.setOrientation(LinearLayout.VERTICAL);
		topMainll.setLayoutParams(mlilp);
		topMainll.setPadding(15, 15, 15, 15);
		try
		{
			if (aPMSPopupUtil.mResData.containsKey("top_background_color"))
				topMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getTopBackColor()));
			else if (aPMSPopupUtil.mResData.containsKey("top_background_res_id"))
				topMainll.setBackgroundResource(aPMSPopupUtil.getTopBackImgResource());
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
		}

		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		// Title type "text" adds a styled TextView and "image" adds an ImageView; any other value
		// leaves the header with only its background.
		if ("text".equals(aPMSPopupUtil.getTopTitleType()))
		{
			TextView txt = new TextView(mContext);
			txt.setLayoutParams(mlilp);
			txt.setGravity(Gravity.CENTER);
			try
			{
				txt.setTextColor(Color.parseColor(aPMSPopupUtil.getTopTitleTextColor()));
				txt.setTextSize(aPMSPopupUtil.getTopTitleTextSize());
				txt.setText(aPMSPopupUtil.getTopTitleName());
			}
			catch (Exception e)
			{
				CLog.e(e.getMessage());
			}
			topMainll.addView(txt);
		}
		else if ("image".equals(aPMSPopupUtil.getTopTitleType()))
		{
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(mlilp);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			try
			{
				iv.setImageResource(aPMSPopupUtil.getTopTitleImgResource());
			}
			catch (Exception e)
			{
				CLog.e(e.getMessage());
			}
			topMainll.addView(iv);
		}

		return topMainll;
	}

	private View getTextPopup(String msg)
	{
		CLog.i("getTextPopup");

		// Content Setting
		LinearLayout contentMainll = new LinearLayout(mContext);

		mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
		mlilp.weight = 1;
		// Content Setting
		contentMainll.setOrientation(LinearLayout.VERTICAL);
		// A vertical column that holds the optional header, the message and the button row.
		contentMainll.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));

		try
		{
			if (aPMSPopupUtil.mResData.containsKey("content_background_color"))
				contentMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getContentBackColor()));
			else if (aPMSPopupUtil.mResData.containsKey("content_background_res_id"))
				contentMainll.setBackgroundResource(aPMSPopupUtil.getContentBackImgResource());
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
		}

		// The message spans the width with 15 px margins on each side.
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.setMargins(15, 15, 15, 15);
		mMsgTextView = new TextView(mContext);
		mMsgTextView.setLayoutParams(mlilp);
		try
		{
			// Color.parseColor throws on an unrecognised color string; the catch logs it and the
			// view keeps its default styling.
			mMsgTextView.setTextColor(Color.parseColor(aPMSPopupUtil.getContentTextColor()));
			mMsgTextView.setTextSize(aPMSPopupUtil.getContentTextSize());
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
		}

		mMsgTextView.setText(msg);

		// check topLayout enable/disable
		if (aPMSPopupUtil.getTopLayoutFlag())
			contentMainll.addView(getTopLayoutSetting());

		// Child order fixes the visual order: optional header, message text, then buttons.
		contentMainll.addView(mMsgTextView);
		contentMainll.addView(bottomLayoutSetting());

		return contentMainll;
	}

	private void getXMLTextPopup(View view, String msg)
	{
		CLog.i("getXMLTextPopup");

		// Views are looked up by type and tag name; the text view is kept in mMsgTextView so the
		// broadcast receiver can replace its text later.
		mMsgTextView = ((TextView) aPMSPopupUtil.getSerachView(view, TEXTVIEW, "ContentTextView"));
		mMsgTextView.setText(msg);

		String[] viewtype = aPMSPopupUtil.getXMLTextButtonType();
		String[] viewTagName = aPMSPopupUtil.getXMLTextButtonTagName();

		// viewtype and viewTagName are parallel arrays; button i gets the util's text listener
		// number i.
		for (int i = 0; i < viewtype.length; i++)
		{
			// The final copy lets the anonymous click listener capture the loop index.
			final int count = i;

			View buttonView = aPMSPopupUtil.getSerachView(view, aPMSPopupUtil.getViewType(viewtype[i]), viewTagName[i]);

			buttonView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getTextBottomBtnClickListener(count);
					btnEvent.onClick();
				}
			});
		}
	}

	private View getRichPopup(String url)
	{
		CLog.i("getRichPopup");

		mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
		mlilp.weight = 1;

		// Content Setting
		LinearLayout contentMainll = new LinearLayout(mContext);
		contentMainll.setOrientation(LinearLayout.VERTICAL);
		contentMainll.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));

		try
		{
			if (aPMSPopupUtil.mResData.containsKey("content_background_color"))
				contentMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getContentBackColor()));
			else if (aPMSPopupUtil.mResData.containsKey("content_background_res_id"))
				contentMainll.setBackgroundResource(aPMSPopupUtil.getContentBackImgResource());
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
		}

		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.weight = 1;
		// A new WebView is created each time; it and the progress bar share the weighted params.
		mWv = new WebView(mContext);

		mWv.setLayoutParams(mlilp);
		// Horizontal style so setProgress shows a bar; it starts at 50 until onProgressChanged
		// reports real progress.
		ProgressBar prg = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		prg.setProgress(50);
		prg.setLayoutParams(mlilp);
		// Web Data Setting
		webViewSetting(prg, url);
		// check topLayout enable/disable
		if (aPMSPopupUtil.getTopLayoutFlag())
			contentMainll.addView(getTopLayoutSetting());

		// Order: optional header, web view, progress bar, button row.
		contentMainll.addView(mWv);
		contentMainll.addView(prg);
		contentMainll.addView(bottomLayoutSetting());

		return contentMainll;
	}

	private void getXMLRichPopup(View view, String url)
	{
		CLog.i("getXMLRichPopup");

		// The progress bar and web view come from the inflated layout by tag, so webViewSetting
		// styles the XML views the same way it styles code-built ones.
		ProgressBar prg = ((ProgressBar) aPMSPopupUtil.getSerachView(view, PROGRESSBAR, "ContentProgressBar"));
		mWv = (WebView) aPMSPopupUtil.getSerachView(view, WEBVIEW, "ContentWebView");

		// Web Data Setting
		webViewSetting(prg, url);

		String[] viewtype = aPMSPopupUtil.getXMLRichButtonType();
		String[] viewTagName = aPMSPopupUtil.getXMLRichButtonTagName();

		// Same parallel-array wiring as the text layout, but clicks go to the rich-button
		// listeners.
		for (int i = 0; i < viewtype.length; i++)
		{
			final int count = i;

			View buttonView = aPMSPopupUtil.getSerachView(view, aPMSPopupUtil.getViewType(viewtype[i]), viewTagName[i]);

			buttonView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getRichBottomBtnClickListener(count);
					btnEvent.onClick();
				}
			});
		}

	}

	/**
	 * Setting Web Data
	 * 
	 * @param url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void webViewSetting(final ProgressBar prg, final String url)
	{
		// Clears cache, history and form data before anything loads into this view.
		mWv.clearCache(true);
		mWv.clearHistory();
		mWv.clearFormData();

		try
		{
			mWv.setBackgroundColor(16973839);
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
		}

		mWv.setHorizontalScrollBarEnabled(false);
		mWv.setVerticalScrollBarEnabled(false);

		WebSettings settings = mWv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Together with the cache clearing above, content is always fetched fresh.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setGeolocationEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// Initial client: "pms:" URLs are consumed, and other URLs load inside the WebView. The
		// touch listener below replaces this client.
		mWv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				CLog.e("webViewClient:url=" + url);

				if (url.startsWith(APP_SCHEME))
				{
					return true;
				}

				return false;
			}
		});

		mWv.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				prg.setProgress(newProgress);
				// At 100 the bar is removed from layout so the web view keeps the space.
				if (newProgress >= 100)
					prg.setVisibility(View.GONE);

			}
		});
		// The bridge object is exposed to page scripts under the name "pms".
		APMSWebViewBridge pmsBridge = new APMSWebViewBridge(mContext);
		// below API 17 every public method of the bridge is open to the page
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWv.addJavascriptInterface(pmsBridge, "pms");

		// When already on the UI thread, runOnUiThread runs the block immediately instead of
		// posting it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// For "L" bodies starting with http, load the URL. For "H", parse the body and
				// take, in order, the dlink, img or a entry, else the whole body, with HTML
				// entities decoded. An http result is loaded as a page; anything else, including a
				// non-http "L" body where dlink stays null, renders the original body plus the SDK
				// script as HTML.
				if ("L".equals(pushMsg.msgType) && url.startsWith("http"))
				{
					mWv.loadUrl(url);
				}
				else
				{
					String dlink = null;
					if ("H".equals(pushMsg.msgType))
					{
						HashMap<String, String> htmlData = parserHtml(url);

						if (htmlData != null && htmlData.get(DLINK) != null)
						{
							dlink = htmlData.get(DLINK);
							dlink = Html.fromHtml(dlink).toString();
						}
						else if (htmlData != null && htmlData.get("img") != null)
						{
							dlink = htmlData.get("img");
							dlink = Html.fromHtml(dlink).toString();
						}
						else if (htmlData != null && htmlData.get("a") != null)
						{
							dlink = htmlData.get("a");
							dlink = Html.fromHtml(dlink).toString();
						}
						else
						{
							// When parsing fails (null map) or none of the keys are present,
							// fromHtml strips markup from the whole body, so the result normally
							// does not start with http and the HTML branch runs.
							dlink = Html.fromHtml(url).toString();
						}	
					}
					
					if(dlink == null || !dlink.startsWith("http"))
					{
						String script = APMSUtil.loadJsScript(mContext, "apms-sdk.js");
						// The SDK script is appended after the body, and changeUrl may drop a
						// viewport density token from the combined text.
						mWv.loadDataWithBaseURL("tms://pms.push-vendor.example/", changeUrl(url + script), "text/html", "utf-8", null);
					}
					else
					{
						mWv.loadUrl(dlink);
					}
				}
			}
		});

		// Any touch resets the countdown to the full time. Any non-move action installs a client
		// that hands each later navigation to the util's rich-link listener and never loads it in
		// the WebView. Returning false lets the WebView still handle the touch.
		mWv.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mShowingTime < pushPopupShowingTime)
					mShowingTime = pushPopupShowingTime;

				if (event.getAction() != MotionEvent.ACTION_MOVE)
				{
					((WebView) v).setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							CLog.e("webViewClient:url=" + url);

							aPMSPopupUtil.setWebLinkUrl(url);
							APMSPopupUtil.touchEventListener touchEvent = aPMSPopupUtil.getRichLinkTouchListener();
							touchEvent.onTouch();

							return true;
						}
					});
				}
				return false;
			}
		});
	}

	/**
	 * Maps tag names to the text collected since the last start tag, so a later tag with the same
	 * name overwrites an earlier one. Example: "<p><dlink>abc</dlink></p>" yields dlink to abc
	 * and, because no start tag follows, p to abc. Returns null when parsing throws, for example
	 * on a body that is not well-formed XML.
	 */
	private HashMap<String, String> parserHtml(String data)
	{
		CLog.d("parserHtml data : " + data);

		HashMap<String, String> htmlDataTag = new HashMap<String, String>();

		StringBuffer sBuffer = new StringBuffer();
		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = parserFactory.newPullParser();

			// getBytes uses the platform default charset; a null encoding lets the parser detect
			// it.
			parser.setInput(new ByteArrayInputStream(data.getBytes()), null);

			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				if (eventType == XmlPullParser.START_DOCUMENT)
				{
					// 문서 시작 이벤트는 무시
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					// delete clamps the end to the current length, so this empties the buffer at
					// each start tag.
					sBuffer.delete(0, sBuffer.capacity());
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					String endTag = parser.getName();

					if (endTag != null && endTag.length() > 0)
					{
						int attrCnt = parser.getAttributeCount();

						if (attrCnt > 0)
						{
							for (int i = 0; i < attrCnt; i++)
							{
								String attrData = parser.getAttributeName(i);

								if (attrData.equals("src"))
								{
									htmlDataTag.put(endTag, parser.getAttributeValue(i));
								}

								if (attrData.equals("href"))
								{
									htmlDataTag.put(endTag, parser.getAttributeValue(i));
								}

							}
						}
						else
						{
							String strSBuffer = sBuffer.toString();
							CLog.d("endTag : " + endTag + " / strSBuffer : " + strSBuffer);
							htmlDataTag.put(endTag, strSBuffer);
						}
					}
				}
				else if (eventType == XmlPullParser.TEXT)
				{
					String strSAppend = parser.getText();
					// Consecutive text events concatenate until the next start tag clears the
					// buffer.
					sBuffer.append(strSAppend);

					CLog.d("sBuffer : " + sBuffer.toString() + " / strSAppend : " + strSAppend);
				}
			}
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
			return null;
		}
		return htmlDataTag;
	}

	/*
	 * Bottom Setting
	 * 
	 * @return
	 */
	private View bottomLayoutSetting()
	{
		LinearLayout bottomMainll = new LinearLayout(mContext);
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		bottomMainll.setLayoutParams(mlilp);
		bottomMainll.setOrientation(LinearLayout.HORIZONTAL);
		bottomMainll.setGravity(Gravity.CENTER);

		try
		{
			if (aPMSPopupUtil.mResData.containsKey("bottom_Background_color"))
				bottomMainll.setBackgroundColor(Color.parseColor(aPMSPopupUtil.getBottomBackColor()));
			else if (aPMSPopupUtil.mResData.containsKey("bottom_Background_res_id"))
				bottomMainll.setBackgroundResource(aPMSPopupUtil.getBottomBackImgResource());
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
		}

		// Rich messages use the rich button count and text messages the text count, both loaded by
		// dataSetting.
		int count = 0;

		if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType))
		{
			count = mnBottomRichBtnCount;
		}
		else
		{
			count = mnBottomTextBtnCount;
		}

		LinearLayout[] bottomSubll = new LinearLayout[count];

		if (count != 0)
		{
			for (int i = 0; i < count; i++)
			{
				// Each label comes from mStrBtnName at the same index as the button.
				bottomSubll[i] = (LinearLayout) bottomLinearLayoutSetting(mStrBtnName[i], i, count);
				bottomMainll.addView(bottomSubll[i]);
			}
		}

		return bottomMainll;
	}

	private View bottomLinearLayoutSetting(String btnName, final int count, int totalcount)
	{
		LinearLayout ll = new LinearLayout(mContext);
		// With exactly two buttons, equal weights split the row; any other count gives each button
		// half of mnMaxWidth, e.g. 864 / 2 = 432 px.
		if (totalcount == 2)
		{
			mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
			mlilp.weight = 50;
		}
		else
		{
			mlilp = new LinearLayout.LayoutParams(mnMaxWidth / 2, WRAP_CONTENT);
		}

		mlilp.setMargins(15, 15, 15, 15);
		ll.setLayoutParams(mlilp);

		View view = null;

		// In image-button mode the layout itself is clickable, drawn with mnResId[count] and an
		// optional label; otherwise a plain Button inside it is the click target.
		if (aPMSPopupUtil.mResData.containsKey("bottom_btn_res_id"))
		{
			ll.setBackgroundResource(mnResId[count]);
			// check bottom Text View enable/disable
			if (aPMSPopupUtil.getBottomTextViewFlag())
				ll.addView(bottomImageBackToText(btnName));

			view = ll;
		}
		else
		{
			Button btn = new Button(mContext);
			btn.setText(btnName);
			ll.addView(btn, new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

			view = btn;
		}

		// The listener is chosen by message type and receives this button's index.
		if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType))
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getRichBottomBtnClickListener(count);
					btnEvent.onClick();
				}
			});
		}
		else
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					APMSPopupUtil.btnEventListener btnEvent = aPMSPopupUtil.getTextBottomBtnClickListener(count);
					btnEvent.onClick();
				}
			});
		}
		return ll;
	}

	/**
	 * Button Image Background to text
	 * 
	 * @param imgText
	 * @return
	 */
	private View bottomImageBackToText(String imgText)
	{
		// Label drawn over an image-button background, centred with 10 px padding and the util's
		// button text color and size.
		TextView text = new TextView(mContext);
		text.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, WRAP_CONTENT));
		text.setText(imgText);
		try
		{
			text.setTextColor(Color.parseColor(aPMSPopupUtil.getBottomBtnTextColor()));
		}
		catch (Exception e)
		{
			CLog.e(e.getMessage());
		}
		text.setGravity(Gravity.CENTER);
		text.setPadding(10, 10, 10, 10);
		text.setTextSize(aPMSPopupUtil.getBottomBtnTextSize());

		return text;
	}

	// apms-sdk.js 붙였을때 분기처리 해준다.
	private String changeUrl(String url) {
		String temp = "";
		int ver = Build.VERSION.SDK_INT;
		
		// Above API 16, when the text contains "target-densitydpi", the exact substring ",
		// target-densitydpi=device-dpi" is removed. Example: "width=device-width,
		// target-densitydpi=device-dpi" becomes "width=device-width"; if the token appears in
		// another form, replace changes nothing.
		if(ver > Build.VERSION_CODES.JELLY_BEAN){
			int len = url.indexOf("target-densitydpi");
			if(len != -1){
				temp = url.replace(", target-densitydpi=device-dpi", "");
			}
			else {
				temp = url;
			}
		}
		else {
			temp = url;
		}
		
		return temp;
	}
}

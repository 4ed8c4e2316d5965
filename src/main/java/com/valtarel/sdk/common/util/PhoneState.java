package com.valtarel.sdk.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * <pre>
 * com.valtarel.sdk.common.util
 *    |_PhoneState.java
 * 폰의 상태를 체크하는 유틸성 메소드 모음
 * </pre>
 */
public class PhoneState {
	/** marshmallow permission request code */
	private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

	/**
	 * 3G연결이 되는지 상태를 체크한다.
	 * @param c
	 * @return
	 */
	public static boolean get3GState(Context c) {
		boolean result = false;
		ConnectivityManager cManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Also true while the mobile link is still connecting, not only once it is usable. A device
		// with no mobile radio has no such network info and gives false.
		if (mobile != null && mobile.isConnectedOrConnecting()) {
			result = true;
		}
		return result;
	}

	/**
	 * wifi 연결 상태 체크
	 * @param c
	 * @return
	 */
	public static boolean getWifiState(Context c) {
		boolean result = false;
		ConnectivityManager cManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi.isConnectedOrConnecting()) {
			result = true;
		}
		return result;
	}

	/**
	 * Push SDK 버전 체크 메소드<br> * (targetSDK level 7(2.1-Update1) 이상부터만 가능)<br>
	 * @return push 사용 가능 여부
	 */
	public static boolean isAvailablePush()
	{
		try
		{
			int ver = Build.VERSION.SDK_INT;
			// API level 7 or higher returns true.
			if (ver < Build.VERSION_CODES.ECLAIR_MR1)
			{ //push sdk 사용 가능여부 체크(API_LEVEL 7(2.1-update1) 이상부터만 가능)
				return false;
			}
			else
			{
				return true;
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Notification SDK 버전 체크 메소드
	 * @return notification new style 버전
	 */
	public static boolean isNotificationNewStyle()
	{
		try
		{
			int ver = Build.VERSION.SDK_INT;
			if (ver < Build.VERSION_CODES.JELLY_BEAN)
			{ //notification new style 사용 가능여부 체크(API_LEVEL 16(4.1) 이상부터만 가능)
				return false;
			}
			else
			{
				return true;
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * OS 버전을 체크해서 String 값으로 리턴
	 * @return 예) 2.2 or 2.1  ...
	 */
	public static String getOsVersion()
	{
		try
		{
			return Build.VERSION.RELEASE;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 어플리케이션 버전을 체크
	 * @param c : application context
	 * @return
	 */
	public static String getAppVersion(Context c)
	{
		try
		{
			PackageInfo i = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			return i.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Reached only when the package lookup fails.
		return "unknown";
	}

	/**
	 * device name(device model) 추출
	 * @return 예) SHW-M200, SPH-D710 ...
	 */
	public static String getDeviceName()
	{
		return Build.MODEL;
	}

	/**
	 * device id(imei) 추출
	 * @param c : application context
	 * @return
	 */
	public static String getDeviceId(Context c)
	{
		String id = null;

		try
		{
			TelephonyManager m = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			id = m.getDeviceId();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, such as a missing permission, yields "". A null from getDeviceId is
			// returned as is.
			id = "";
		}
		return id;
	}

	/**
	 * 글로벌 토큰으로 사용하기 위해 device id(IMEI)와 sim serial no로 uuid를 생성하여 36자리(-포함)의 uuid를 생성한다.
	 * @param c : application context
	 * @return
	 */
	public static String getGlobalDeviceToken(final Context c)
	{
		try	{
			// Above API 22, READ_PHONE_STATE needs a runtime grant. Until it is granted, the token
			// comes back empty.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				int permissionCheck = ContextCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE);

				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
					CLog.e("PERMISSION_GRANTED");
					return getStringUUID(c);
				}

				CLog.e("PERMISSION_DENIED");
				// This cast needs c to be an Activity. Any other Context throws
				// ClassCastException, which the catch below turns into "" without showing a
				// prompt.
				ActivityCompat.requestPermissions((Activity) c, new String[]{Manifest.permission.READ_PHONE_STATE},
						PERMISSIONS_REQUEST_READ_PHONE_STATE);

				// The grant result is not delivered here, so the caller must ask again after the
				// user answers.
				return "";
			} else {
				return getStringUUID(c);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	private static String getStringUUID(Context c) {
		final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;

		// Prefixing "" turns a null device id or SIM serial into the text "null", so hashCode()
		// below never hits a null.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the ANDROID_ID hash. The low 64 bits hold the device id hash
		// shifted into the upper 32 bits, ORed with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uuid = deviceUuid.toString();

		// 36자리에 모자라면 뒤를 0으로 채운다
		int diffLen = 36 - uuid.length();
		StringBuilder sb = new StringBuilder();
		sb.append(uuid);
		for (int i = 0; i < diffLen; i++)
		{
			sb.append("0");
		}

		return sb.toString();
	}
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6. Returns null when there is none, and lets SocketException propagate.
	 */
	public static String getLocalIpAddress() throws SocketException {
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					return inetAddress.getHostAddress();
				}
			}
		}

		return null;
	}
	
	 @SuppressWarnings("deprecation")
	public static String checkAvailableConnection(Context mContext) {
	        String ipAddress="";
	        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mMobile=connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	        // Wi-Fi is checked before mobile, so it wins when it is connected.
	        if(mWifi.isConnected()){
		          WifiManager myWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		          WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
		          int ipint = myWifiInfo.getIpAddress();
		          ipAddress = Formatter.formatIpAddress(ipint);  
		      }else if(mMobile != null && mMobile.isAvailable()){
		          ipAddress=GetLocalIpAddress();
		      }else{
	           ipAddress="No Network Available";
	        }
	  
		    // The result is either an address or a status text, and both are plain strings.
		    return ipAddress;
	    
	    }
	      
	    /**
	     * Unlike getLocalIpAddress, this reports failures as status strings instead of null or an
	     * exception.
	     */
	    private static String GetLocalIpAddress() {
	        try {
		         for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		              NetworkInterface intf = en.nextElement();
		              for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                      InetAddress inetAddress = enumIpAddr.nextElement();
		                      if (!inetAddress.isLoopbackAddress()) {
		                            return inetAddress.getHostAddress();
		                      }
		              }
		         }
		         return "No IP Available";
	        } catch (SocketException ex) {
	        }
	        return "ERROR Obtaining IP";
	    }
	    
	 /**
	  * 해당폰이 루팅된 폰인지 체크
	  * @return
	  */
	public static String checkRooting()
	{
		String su = "su";
		try
		{
			// "Y" means a process named su could be started. Any exception, including a missing
			// binary, gives "N".
			Runtime.getRuntime().exec(su);
			return "Y";
		}
		catch(Exception e)
		{
			return "N";
		}
	}

	/**
	 * 폰의 전화번호를 얻는다.
	 * @param c
	 * @return 예) 010xxxxxxxx
	 */
	public static String getPhoneNumber(Context c)
	{
		try
		{
			TelephonyManager t = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			// The +82 country code becomes a leading 0 and dashes are dropped: "+821012345678"
			// becomes "01012345678". A null number throws here and ends up as "".
			return t.getLine1Number().replace("+82", "0").replace("-", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static boolean getTabletFlag(Context c)
	{
		boolean isTablet = (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
			== Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean large = (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
				== Configuration.SCREENLAYOUT_SIZE_LARGE;

		// Both LARGE and XLARGE screen sizes count as tablet. SMALL, NORMAL and undefined do not.
		return isTablet || large;
	}

	/**
	 * 폰의 사이즈를 구하는 메소드
	 * @param a
	 * @return 0 width, 1 height
	 */
	public static int[] getDeviceSize(Activity a)
	{
		Display d = a.getWindowManager().getDefaultDisplay();
		
		// This overload returns raw pixels. The Context overload returns dp.
		return new int[]{d.getWidth(), d.getHeight()};
	}
	
	/**
	 * 폰의 사이즈를 구하는 메소드
	 * @param c
	 * @return 0 width, 1 height
	 */
	public static int[] getDeviceSize(Context c)
	{
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Pixels are divided by density to get dp: 1080 px at density 3.0 gives 360 dp. The int
        // cast drops fractions.
        float dpWidth  = dm.widthPixels / dm.density;
        float dpHeight = dm.heightPixels / dm.density;
        
        return new int[]{(int)dpWidth, (int)dpHeight};
		
	}

	/**
	 * 저장된 uuid가 없으면 uuid를 생성하여 저장한다.
	 * @param c : application context
	 * @return 새로 생성했으면 true, 이미 있으면 false
	 */
	public static boolean createDeviceToken(Context c)
	{
		if (!StringUtil.isEmpty(APMSUtil.getUUID(c)))
		{
			return false;
		}
		APMSUtil.setUUID(c, UUID.randomUUID().toString());
		return true;
	}

	/**
	 * 어플리케이션 버전코드를 체크
	 * @param c : application context
	 * @return 버전코드, 패키지 정보를 얻지 못하면 0
	 */
	public static int getAppVersionCode(Context c)
	{
		try
		{
			PackageInfo i = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			return i.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}

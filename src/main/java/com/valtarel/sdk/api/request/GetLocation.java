/*
 * Collects one device location on a dedicated background thread and stores it. request() gets the
 * LocationManager and starts a GetLocationHandler. It then binds a Handler to that thread's looper
 * and posts MSG_GET_LOCATION. On that thread, onActiveGetLocation registers loclistener with a
 * provider picked from the enabled providers and granted permissions, and also with the network
 * provider when it is enabled. Each fix is added to a list; from the third fix on, the newest fix
 * with nonzero latitude and longitude is saved with a timestamp, updates are removed and the
 * thread quits. The thread also quits when no provider can be registered or registration throws.
 */
package com.valtarel.sdk.api.request;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.valtarel.sdk.bean.LocationData;
import com.valtarel.sdk.bean.LocationListData;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetLocation {
	private Context mContext;
	private LocationManager mLocationManager = null;

	public GetLocation(Context context) {
		mContext = context;
	}

	/**
	 * Builds no parameters for this request and returns null.
	 */
	public JSONObject getParam(String appKey) {
		return null;
	}

	/**
	 * initLooper must run before reqHandler, because reqHandler posts through mHandler. The thread
	 * is already started by the GetLocationHandler constructor, so getLooper() inside initLooper
	 * can wait for the looper to exist.
	 */
	public void request() {
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		GetLocationHandler handlerLocation = new GetLocationHandler("GetLocation:request");
		handlerLocation.initLooper();
		handlerLocation.reqHandler();
	}

	private boolean requiredResultProc(JSONObject json) {
		return true;
	}

	/**
	 * A HandlerThread that is also the callback for its own Handler. Registration happens on this
	 * thread without an explicit looper, so location callbacks are delivered on this thread's
	 * looper too, and mArrListLocationData is only touched here.
	 */
	private class GetLocationHandler extends HandlerThread implements Handler.Callback {
		private Handler mHandler;
		private static final int MSG_GET_LOCATION = 0x0;
		private static final int MSG_NOT_AVAILABLE = -1;
		private static final int EXIT_AND_ERRORLOG = 0x4;
		/**
		 * Minimum number of collected fixes before a result is chosen and the thread stops.
		 */
		private static final int CHECK_MAX_COUNT = 3;
		private String mStrProvider = null;
		private ArrayList<LocationListData> mArrListLocationData;
		public GetLocationHandler(String name) {
			super(name);
			mArrListLocationData = new ArrayList<LocationListData>();
			// Starting the thread here lets initLooper obtain the looper straight after
			// construction.
			start();
		}

		@Override
		public boolean handleMessage(Message msg) {

			Message message = new Message();

			switch (msg.what) {
				case MSG_NOT_AVAILABLE:
					CLog.e("MSG_NOT_AVAILABLE");
					break;
				case MSG_GET_LOCATION:
					message =onActiveGetLocation();
					break;
				default:
					if (message != null && message.obj != null)
						CLog.e(message.obj.toString());
					message.what = EXIT_AND_ERRORLOG;
					break;
			}

			// onActiveGetLocation always returns what = EXIT_AND_ERRORLOG, so a MSG_GET_LOCATION
			// message is handled once and nothing is posted again.
			if (message.what != EXIT_AND_ERRORLOG) {
				if(message!=null && message.what != MSG_NOT_AVAILABLE) {
					mHandler.sendMessage(message);
				}
			}

			return false;
		}

		public void reqHandler() {
			Message msg = mHandler.obtainMessage(MSG_GET_LOCATION);
			msg.sendToTarget();
		}

		// 위치 업데이트 요청 등록
		private Message onActiveGetLocation() {
			// Preset to EXIT_AND_ERRORLOG so handleMessage never reposts the returned message.
			Message message = new Message();
			message.what = EXIT_AND_ERRORLOG;
			if(mLocationManager == null) {
				mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			}

			// Provider checks run only on API 21 and later. On older versions mStrProvider stays
			// null, and only the network provider is tried below.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
				// GPS 사용유무 가져오기
				boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// 현재 네트워크 상태 값 알아오기
				boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				if (!isGPSEnabled && !isNetworkEnabled) {
					// 둘 다 꺼져 있으면 받을 위치가 없으므로 스레드 종료
					quit();
					return message;
				}

				// Null when GPS is off or neither location permission is granted; only the network
				// provider can then be used.
				mStrProvider = checkPermissionGetLocation();
			}

			try {
				if(mStrProvider != null) {
					// minTime 0 and minDistance 0 ask for every update. The same listener may be
					// registered for both this provider and the network provider, so fixes from
					// both count toward the three.
					mLocationManager.requestLocationUpdates(mStrProvider, 0, 0, loclistener);
				}
				if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, loclistener);
				} else if(mStrProvider == null) {
					// 등록된 리스너가 없으면 스레드 종료
					quit();
				}
			} catch (Exception e) {
				// For example, a SecurityException from requestLocationUpdates without permission
				// ends here, and the thread is stopped.
				e.printStackTrace();
				quit();
			}

			return message;
		}

		private final LocationListener loclistener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				CLog.w("onLocationChanged");
				// If every collected fix has a zero coordinate, the loop assigns nothing, and
				// dataLocation is saved with whatever values LocationData starts with.
				LocationData dataLocation = new LocationData();
				mArrListLocationData.add(new LocationListData(location.getLatitude(), location.getLongitude()));

				 // The scan runs from the newest fix backwards. Example: fixes (0,0),
				 // (37.5,127.0), (37.6,0). Index 2 is skipped because its longitude is 0, and
				 // index 1 gives 37.5, 127.0.
				 if(mArrListLocationData.size() >= CHECK_MAX_COUNT) {
					 // 가장 최근의 0이 아닌 좌표를 사용
					 for(int nLocationCheck = (mArrListLocationData.size()-1); nLocationCheck >= 0; nLocationCheck--) {
						 if (mArrListLocationData.get(nLocationCheck).getLatitude() == 0 || mArrListLocationData.get(nLocationCheck).getLongitude() == 0) {
						 } else {
							 dataLocation.latitude = mArrListLocationData.get(nLocationCheck).getLatitude();
							 dataLocation.longitude = mArrListLocationData.get(nLocationCheck).getLongitude();
							 break;
						 }
					 }
					 dataLocation.reg_date = DateUtil.getNowDate();
					 APMSUtil.getLocationFromGCS(mContext, dataLocation.latitude, dataLocation.longitude);
					 dataLocation.SetPrefData(mContext);

					 if(mLocationManager != null) {
						 // removeUpdates with the listener drops every registration of it,
						 // covering both the chosen provider and the network provider.
						 mLocationManager.removeUpdates(GetLocationHandler.this.loclistener);
					 }
					 // 위치 수집이 끝났으므로 스레드 종료
					 quit();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				CLog.w("onProviderDisabled");
			}

			@Override
			public void onProviderEnabled(String provider) {
				CLog.w("onProviderEnabled");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				CLog.w("onStatusChanged");
			}
		};


		public void initLooper() {
			mHandler = new Handler(this.getLooper(), this);
		}
	}


	/**
	 * Only the accuracy changes between calls. Power, altitude, bearing, speed and cost settings
	 * are fixed for getBestProvider.
	 */
	public Criteria getCriteria(int nAccuracy) {

		Criteria criteria = new Criteria();
		criteria.setAccuracy(nAccuracy); // ACCURACY_COARSE 는 오차범위가 크지만 정보수신이 빠름.
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setAltitudeRequired(false); // 고도
		criteria.setBearingRequired(false); // 베어링
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);

		return criteria;
	}

	/**
	 * Returns a provider only when GPS is on. Coarse permission is checked first, so with both
	 * permissions granted the coarse criteria are used. Because enabledOnly is true,
	 * getBestProvider may return null when no enabled provider matches.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String checkPermissionGetLocation() {
		String provider = null;

		// GPS 사용유무 가져오기
		boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		int permissionCheckFindLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
		int permissionCheckCoarseLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);

		if(isGPSEnabled && permissionCheckCoarseLocation == PackageManager.PERMISSION_GRANTED) {
			provider = mLocationManager.getBestProvider(getCriteria(Criteria.ACCURACY_COARSE), true);
		} else if(isGPSEnabled && permissionCheckFindLocation == PackageManager.PERMISSION_GRANTED) {
			provider = mLocationManager.getBestProvider(getCriteria(Criteria.ACCURACY_FINE), true);
		}

		return provider;
	}
}

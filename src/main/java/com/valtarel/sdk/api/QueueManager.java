package com.valtarel.sdk.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Volley RequestQueue 관리<br>
 * 프로세스에 하나의 큐를 만들어 API 호출과 이미지 요청이 함께 사용한다.
 * Context 없이 만들기 때문에 캐시는 NoCache 를 사용한다.
 */
public class QueueManager {

	private static QueueManager mInstance;

	private final RequestQueue mRequestQueue;

	private QueueManager() {
		mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getInstance
	 * 2. 타입 : QueueManager
	 * 3. 설명 : QueueManager 인스턴스를 반환한다. (최초 호출시 큐 생성 및 시작)
	 * </pre>
	 *
	 * @return
	 */
	public static synchronized QueueManager getInstance() {
		if (mInstance == null) {
			mInstance = new QueueManager();
		}
		return mInstance;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : getRequestQueue
	 * 2. 타입 : RequestQueue
	 * 3. 설명 : 시작된 RequestQueue 를 반환한다.
	 * </pre>
	 *
	 * @return
	 */
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * <pre>
	 * 1. 메서드명 : addRequestQueue
	 * 2. 타입 : void
	 * 3. 설명 : 요청을 큐에 추가한다.
	 * </pre>
	 *
	 * @param request
	 */
	public <T> void addRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}

package com.valtarel.sdk.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <pre>
 * MQTT 접속 이벤트 로그 파일 기록
 * 앱의 files 디렉터리의 로그 파일에 한 줄씩 추가한다.
 * </pre>
 */
public class FileUtil {

	/** 로그 파일 이름 (context.getFilesDir() 하위) */
	private static final String CONNECT_LOG_FILE_NAME = "mqtt_connect_log.txt";

	/**
	 * <pre>
	 * 1. 메서드명 : getConnectLogUtil
	 * 2. 타입 : void
	 * 3. 설명 : MQTT 접속 이벤트를 시간과 함께 로그 파일에 한 줄 추가한다.
	 *          1 연결, 2 연결 끊김, 3 재접속 예약, 4 네트워크 변경, 5 재시작 액션,
	 *          6 연결 종료, 8 세션 타임아웃
	 * </pre>
	 * 
	 * @param context
	 * @param code
	 * @param args 1 : clientId, keepAlive / 2 : 원인 / 3, 8 : interval(ms), count
	 *             4 : 연결 여부 / 5 : 액션 / 6 : ""
	 * @throws IOException
	 */
	public void getConnectLogUtil(Context context, int code, Object... args) throws IOException {
		String message;
		switch (code) {
			case 1:
				message = "connected clientId=" + arg(args, 0) + " keepAlive=" + arg(args, 1);
				break;
			case 2:
				message = "connection lost cause=" + arg(args, 0);
				break;
			case 3:
				message = "retry interval=" + arg(args, 0) + "ms count=" + arg(args, 1);
				break;
			case 4:
				message = "connectivity connected=" + arg(args, 0);
				break;
			case 5:
				message = "restart action=" + arg(args, 0);
				break;
			case 6:
				message = "disconnected";
				break;
			case 8:
				message = "session time-out interval=" + arg(args, 0) + "ms count=" + arg(args, 1);
				break;
			default:
				message = "";
				break;
		}

		String line = DateUtil.getMillisecondsToDate(System.currentTimeMillis()) + " [" + code + "] " + message + "\n";

		FileWriter writer = new FileWriter(new File(context.getFilesDir(), CONNECT_LOG_FILE_NAME), true);
		try {
			writer.write(line);
		} finally {
			writer.close();
		}
	}

	private static String arg(Object[] args, int index) {
		return (args != null && index < args.length) ? String.valueOf(args[index]) : "";
	}
}

package com.valtarel.sdk.push.mqtt;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SelfSignedSocketFactory {

	/**
	 * The stream holds the sign key from getSignKey.m, the broker's X.509 certificate (PEM). The
	 * returned factory trusts that certificate only. An empty or unreadable key throws, and the
	 * caller then asks the server for the sign key again.
	 */
	public static SSLSocketFactory getSSLSocketFactory(InputStream in, String password) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Certificate cert;
		try {
			cert = cf.generateCertificate(in);
		} finally {
			in.close();
		}

		// 서버에서 받은 비밀번호로 빈 KeyStore 를 만들고 인증서만 신뢰 대상으로 넣는다.
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, password.toCharArray());
		keyStore.setCertificateEntry("ca", cert);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);

		return context.getSocketFactory();
	}
}

/*
 * Supplies TLS sockets for an Apache HttpClient. Its certificate checks first require the leaf
 * certificate to be within its validity period and then defer to the platform's default X509 trust
 * manager. The constructor builds that trust manager and initialises the class's own SSLContext
 * with it. It also installs a second context holding the same manager as the process-wide default
 * for HttpsURLConnection. getHttpClient wraps an instance in a thread-safe connection manager for
 * http and https, and both createSocket overrides take their sockets from the class's context
 * rather than the superclass's.
 */
package com.velvalia;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class TrustAllHostSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Created by the field initialiser, which runs after super(truststore) and before the
	 * constructor body; a missing TLS implementation surfaces as the NoSuchAlgorithmException the
	 * constructor declares.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllHostSSLSocketFactory(KeyStore truststore)
		throws NoSuchAlgorithmException, KeyManagementException,
		KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Looked up once and captured by the anonymous manager below, so every check in it
		// delegates to this one platform instance; if none is found, construction fails with
		// KeyStoreException.
		final X509TrustManager platformTrustManager = getPlatformTrustManager();

		// Accepts certificates that are within their validity period and
		// chain to a certificate authority trusted by the platform
		TrustManager tm = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String arg1) throws CertificateException {
				// A null or empty chain makes chain[0] throw inside this try, so the caller gets
				// the same CertificateException as for an expired or not-yet-valid certificate.
				try {
					chain[0].checkValidity();
				} catch (Exception e) {
					throw new CertificateException(
							"Client certificate not valid or trusted.");
				}
				platformTrustManager.checkClientTrusted(chain, arg1);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				// Unlike the client path, malformed input here is rejected with
				// IllegalArgumentException before any certificate is examined.
				if (chain == null)
					throw new IllegalArgumentException(
							"checkServerTrusted: X509Certificate array is null");
				if (!(chain.length > 0))
					throw new IllegalArgumentException(
							"checkServerTrusted: X509Certificate is empty");
				// authType must be present. The key-exchange name itself is judged by the
				// platform check.
				if (null == authType || authType.length() == 0)
					throw new CertificateException(
							"checkServerTrusted: AuthType is null or empty");
				// Only the first certificate's dates are checked here; the rest of the chain is
				// examined only by the platform check below.
				try {
					chain[0].checkValidity();
				} catch (Exception e) {
					throw new CertificateException(
							"Server certificate not valid or trusted.");
				}
				platformTrustManager.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return platformTrustManager.getAcceptedIssuers();
			}

		};
		// This context backs both createSocket overrides.
		sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
		try {
			// A separate context with the same trust manager becomes the default for
			// HttpsURLConnection across the process; a failure here is only printed and
			// construction still succeeds.
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { tm }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx
					.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static X509TrustManager getPlatformTrustManager()
		throws NoSuchAlgorithmException, KeyStoreException {
		// Initialising with a null KeyStore makes the factory use the platform's default trust
		// anchors; the first X509TrustManager it yields is returned.
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager manager : tmf.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new KeyStoreException("No X509TrustManager available");
	}

	public static HttpClient getHttpClient() {
		try {
			// An empty keystore, loaded with a null stream and password, satisfies the superclass
			// constructor, while trust decisions come from the platform manager built in the
			// constructor.
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new TrustAllHostSSLSocketFactory(trustStore);
			// Host names are checked by the browser-compatible verifier in addition to the trust
			// manager's certificate checks.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// Both schemes share one thread-safe connection manager, so the returned client can be
			// used from several threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			e.printStackTrace();
			return new DefaultHttpClient();
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
		boolean autoClose) throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket for the given host and port; with autoClose
		// true, closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
			autoClose);
	}
}

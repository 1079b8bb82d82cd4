// Stand-in for the native video core (jsoncpp / cli_core / PhoneAPI): a Robolectric shadow of
// com.solrino.syun.jni.Jni. No native library is loaded. It logs in against the link server that
// CGlobal names (the server stand-in's /link/ API) and answers through Jni's own callbacks, from
// its own thread, after the call has returned.
package com.solrino.syun.host;

import com.solrino.syun.jni.Jni;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(Jni.class)
public class ShadowJni {
	private static final ExecutorService core = Executors.newSingleThreadExecutor();
	static volatile String linkServer;
	static volatile int userId;
	static volatile boolean callBackRegistered;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int initCallBack() {
		callBackRegistered = true;
		return 0;
	}

	@Implementation
	protected int initialize(final String username, final String pwd, final String ip, final int port, final int tempManId,
			final int thrdId, int version, int platformId, Object sdkInfo) {
		linkServer = "http://" + ip + ":" + port + "/link/";
		core.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = new JSONObject(link("login?user=" + enc(username) + "&pwd=" + enc(pwd) + "&mode="
							+ tempManId + "&thrd=" + thrdId));
					userId = answer.optInt("ret");
					if (userId > 0) {
						callBack(4, "{\"ret\":" + userId + "}");
					} else {
						callBack(5, "{\"ret\":0}");
					}
				} catch (Exception e) {
					callBack(5, "{\"ret\":0}");
				}
			}
		});
		return 0;
	}

	@Implementation
	protected int destroy() {
		userId = 0;
		return 0;
	}

	/** The core lost its link (EV 2): Jni logs in again while the app is logged in. */
	public static void disconnect() {
		deliver(2, "{}");
	}

	/** The account logged in elsewhere (EV 30). */
	public static void kickOut() {
		deliver(30, "{}");
	}

	/** Hands an event to Jni's own callback on the core's thread. */
	public static void deliver(final int ev, final String param) {
		core.execute(new Runnable() {
			@Override
			public void run() {
				callBack(ev, param);
			}
		});
	}

	static void callBack(int ev, String param) {
		Jni.getInstance().clientCoreCallBack(ev, param, param.length());
	}

	/** A GET on the link server; the answer's body. */
	static String link(String pathAndQuery) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(linkServer + pathAndQuery).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	static String enc(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}

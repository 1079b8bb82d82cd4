// Stand-in for the native video core (jsoncpp / cli_core / PhoneAPI): a Robolectric shadow of
// com.solrino.syun.jni.Jni. No native library is loaded. It logs in against the link server that
// CGlobal names (the server stand-in's /link/ API) and answers through Jni's own callbacks, from
// its own thread, after the call has returned.
package com.solrino.syun.host;

import android.os.Handler;
import android.os.Looper;

import com.solrino.syun.interf.HistoryVideoInterface;
import com.solrino.syun.interf.VideoInterface;
import com.solrino.syun.interf.VideoStreamInterface;
import com.solrino.syun.jni.Jni;
import com.solrino.syun.video.CGlobal;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(Jni.class)
public class ShadowJni {
	private static final ExecutorService core = Executors.newSingleThreadExecutor();
	static volatile String linkServer;
	static volatile int userId;
	static volatile boolean callBackRegistered;

	/**
	 * Empty, so under Robolectric none of Jni's own static initializer runs.
	 */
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
					System.out.println("[core] " + (userId > 0 ? "logged in as user " + userId : "login refused"));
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
		calls.add("destroy");
		return 0;
	}

	/** The camera's Wi-Fi list: EV 63 in the camera's unquoted text, then EV 64 with the network it is on. */
	@Implementation
	protected int getCamWifiList(final int iChannel) {
		core.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject cam;
				try {
					cam = new JSONObject(link("device?camid=" + iChannel));
				} catch (Exception e) {
					cam = new JSONObject();
				}
				callBack(63, camWifiText(cam.optJSONArray("wifi")));
				callBack(64, "{\"wifi_on\":" + cam.optInt("wifi_on") + ",\"cnt_ssid\":\"" + cam.optString("cnt_ssid") + "\"}");
			}
		});
		return 0;
	}

	/** The callers pass (devId, password, ssid, a, e, v); the camera joins that network if the password fits. */
	@Implementation
	protected int setCamWifi(final int sId, final String pwd, final String ssid, int a, int e, int v) {
		core.execute(new Runnable() {
			@Override
			public void run() {
				String ret;
				try {
					ret = new JSONObject(link("set_wifi?camid=" + sId + "&ssid=" + enc(ssid) + "&pwd=" + enc(pwd))).optString("ret");
				} catch (Exception e) {
					ret = "0";
				}
				callBack(65, "{\"ret\":" + ret + "}");
			}
		});
		return 0;
	}

	/** Firmware update from the url: EV 70 {state,speed}: 0 downloading, 2 upgrading (speed %), 3 done. */
	@Implementation
	protected int setDeviceUpdate(int camid, String url) {
		calls.add("setDeviceUpdate " + camid + "," + url);
		for (int[] p : new int[][] { { 0, 0 }, { 2, 30 }, { 2, 80 }, { 3, 100 } }) {
			deliver(70, "{\"state\":" + p[0] + ",\"speed\":" + p[1] + "}");
		}
		return 0;
	}

	/** [{s:<url-encoded ssid>,a:3,e:4,v:90},...]: keys and values unquoted, as the camera sends them. */
	public static String camWifiText(org.json.JSONArray wifi) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; wifi != null && i < wifi.length(); i++) {
			JSONObject w = wifi.optJSONObject(i);
			sb.append(i == 0 ? "" : ",").append("{s:").append(w.optString("s")).append(",a:").append(w.optInt("a"))
					.append(",e:").append(w.optInt("e")).append(",v:").append(w.optInt("v")).append("}");
		}
		return sb.append("]").toString();
	}

	// ---- video: live, cloud and SD-card playback, snapshot, sound, device info (survey B-video §2) ----
	static volatile Object videoCallBack;
	static volatile HistoryVideoInterface hVideoCallBack;
	static volatile int playing;// bumped by every open/close: streams of an older open stop
	static volatile boolean paused;
	static volatile boolean soundOn;
	static volatile int frameW = 320, frameH = 240;
	/** A test sets this to make the next snapshot fail (snapshotEvent(0)). */
	public static volatile boolean failNextSnapshot;
	/** Talk packets received by sendStreamPakcet. */
	public static volatile int talkPackets;
	/** The video calls the app made ("name arg,arg"), in order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** Stops any stream or sound the stand-in is still sending (for a test's @After). */
	public static void stopVideo() {
		playing++;
		soundOn = false;
		videoCallBack = null;
		hVideoCallBack = null;
		talkPackets = 0;
		calls.clear();
	}

	@Implementation
	protected int createVideoEventCallBack(Object callBack) {
		videoCallBack = callBack;
		return 0;
	}

	@Implementation
	protected void destoryVideoEventCallBack() {
		videoCallBack = null;
	}

	@Implementation
	protected int createHVideoEventCallBack(HistoryVideoInterface callBack) {
		hVideoCallBack = callBack;
		return 0;
	}

	@Implementation
	protected void destoryHVideoEventCallBack() {
		hVideoCallBack = null;
	}

	/** mode 0: live (EV 101 load progress, then videoStreamNotify); mode 1: cloud file from pos %. */
	@Implementation
	protected int openvideo(final int camid, int mode, final int fileId, final int pos, int w, int h, String sn, int xp2p) {
		calls.add("openvideo " + camid + "," + mode + "," + fileId + "," + pos);
		frameW = w > 0 ? w : 320;
		frameH = h > 0 ? h : 240;
		final int play = ++playing;
		paused = false;
		if (mode == 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int p = pos; p <= 100 && play == playing; ) {
						final int percent = p;
						onMain(new Runnable() {
							@Override
							public void run() {
								HistoryVideoInterface cb = hVideoCallBack;
								if (cb != null && play == playing) {
									if (percent < 100) {
										cb.progressNotify(camid, fileId, percent);
									} else {
										cb.endOfPlayFile(camid, fileId);
									}
								}
							}
						});
						sleep(300);
						if (!paused) {
							p++;
						}
					}
				}
			}, "core-cloud-file").start();
		} else {
			for (int p : new int[] { 25, 70, 100 }) {
				deliver(101, "{\"load_pos\":" + p + "}");
			}
			core.execute(new Runnable() {
				@Override
				public void run() {
					onMain(new Runnable() {
						@Override
						public void run() {
							Object cb = videoCallBack;
							if (play == playing && cb instanceof VideoStreamInterface) {
								((VideoStreamInterface) cb).videoStreamNotify();
							}
						}
					});
				}
			});
		}
		return 0;
	}

	@Implementation
	protected int closevideo(int camid, int sid, int r, String sn) {
		calls.add("closevideo " + camid + "," + sid);
		playing++;
		return 0;
	}

	/** SD-card file: reports its start position once; the app keeps its own clock. */
	@Implementation
	protected int playfrontVideo(final int camid, String date, String f, final int pos) {
		calls.add("playfrontVideo " + camid + "," + date + "," + f + "," + pos);
		final int play = playing;
		core.execute(new Runnable() {
			@Override
			public void run() {
				onMain(new Runnable() {
					@Override
					public void run() {
						HistoryVideoInterface cb = hVideoCallBack;
						if (cb != null && play == playing) {
							cb.progressNotify(camid, 0, pos);
						}
					}
				});
			}
		});
		return 0;
	}

	@Implementation
	protected int playFileChangeStatus(int camid, int fileId, int status) {
		calls.add("playFileChangeStatus " + camid + "," + fileId + "," + status);
		paused = status == 0;
		return 0;
	}

	/** Fills the app's pixel array with a plain grey frame, then snapshotEvent(1); 0 on failure. */
	@Implementation
	protected void snapshot(int iChannel) {
		calls.add("snapshot " + iChannel);
		final boolean fail = failNextSnapshot;
		failNextSnapshot = false;
		core.execute(new Runnable() {
			@Override
			public void run() {
				onMain(new Runnable() {
					@Override
					public void run() {
						Object cb = videoCallBack;
						if (!(cb instanceof VideoInterface)) {
							return;
						}
						VideoInterface vi = (VideoInterface) cb;
						byte[] pixels = fail ? null : vi.GetPixelArray(frameW, frameH);
						if (pixels == null) {
							vi.snapshotEvent(0);
							return;
						}
						for (int i = 0; i + 1 < pixels.length; i += 2) {
							pixels[i] = 0x10;// RGB_565 grey 0x8410
							pixels[i + 1] = (byte) 0x84;
						}
						vi.snapshotEvent(1);
					}
				});
			}
		});
	}

	/** Sound on: 8 kHz PCM16 packets (a quiet tone) to Jni.voiceStreamCallback every 40 ms. */
	@Implementation
	protected int playSound(int camid, int on) {
		calls.add("playSound " + camid + "," + on);
		soundOn = on == 1;
		if (soundOn) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Method voice = Jni.class.getDeclaredMethod("voiceStreamCallback", byte[].class, int.class);
						voice.setAccessible(true);
						for (int n = 0; soundOn; n++) {
							byte[] packet = new byte[640];
							for (int i = 0; i < 320; i++) {
								short s = (short) (1000 * Math.sin(2 * Math.PI * 400 * (n * 320 + i) / 8000.0));
								packet[2 * i] = (byte) s;
								packet[2 * i + 1] = (byte) (s >> 8);
							}
							voice.invoke(Jni.getInstance(), packet, packet.length);
							sleep(40);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, "core-sound").start();
		}
		return 0;
	}

	@Implementation
	protected int sendStreamPakcet(int camid, byte[] packet, int size, int type, int codec) {
		talkPackets++;
		return 0;
	}

	@Implementation
	protected int stopSendStreamPacket() {
		calls.add("stopSendStreamPacket");
		return 0;
	}

	@Implementation
	protected int PTZControl(int camid, int cmd) {
		calls.add("PTZControl " + camid + "," + cmd);
		return 0;
	}

	@Implementation
	protected int SwitchVideoFilp(int camid, int flip, int rec, int hz, int md, int stream) {
		calls.add("SwitchVideoFilp " + camid + "," + flip + "," + rec + "," + hz + "," + md + "," + stream);
		return 0;
	}

	@Implementation
	protected int SwitchStreamID(int camid, int streamId) {
		calls.add("SwitchStreamID " + camid + "," + streamId);
		return 0;
	}

	/** EV 66 {audio_dec_id, video_stream_type, version} from the link server's device data. */
	@Implementation
	protected void getDeviceInfo(final int camid) {
		fromDevice(camid, 66, "info");
	}

	/** EV 68 {rec_mode, md_mode, flip_mode, hz}. */
	@Implementation
	protected int getDevParams(final int camid) {
		fromDevice(camid, 68, "params");
		return 0;
	}

	/** EV 67: the day's SD-card records, unquoted keys: {rec_date:"yyyyMMdd",list:[{f:"..",st:"..",et:".."}]}. */
	@Implementation
	protected int getVideoRecordList(int page, int r, final String date, final int camid) {
		calls.add("getVideoRecordList " + date + "," + camid);
		core.execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder("{rec_date:\"" + date + "\",list:[");
				try {
					org.json.JSONArray day = device(camid).getJSONObject("records").optJSONArray(date);
					for (int i = 0; day != null && i < day.length(); i++) {
						JSONObject c = day.getJSONObject(i);
						sb.append(i > 0 ? "," : "").append("{f:\"").append(c.optString("f")).append("\",st:\"")
								.append(c.optString("st")).append("\",et:\"").append(c.optString("et")).append("\"}");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callBack(67, sb.append("]}").toString());
			}
		});
		return 0;
	}

	/**
	 * Answers from the core's thread once the caller's current step on the main thread is done, as a
	 * round trip to the device would (VideoPlayActivity asks in onCreate before it subscribes).
	 */
	private static void fromDevice(final int camid, final int ev, final String key) {
		onMain(new Runnable() {
			@Override
			public void run() {
				core.execute(new Runnable() {
					@Override
					public void run() {
						try {
							callBack(ev, device(camid).getJSONObject(key).toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	static JSONObject device(int camid) throws Exception {
		if (linkServer == null) {
			linkServer = "http://" + CGlobal._IPAdress + ":" + CGlobal._LinkSeverPort + "/link/";
		}
		return new JSONObject(link("device?camid=" + camid));
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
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

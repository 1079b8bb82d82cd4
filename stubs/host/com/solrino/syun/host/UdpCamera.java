// Stand-in for a camera in access-point mode, answering the app's UdpBroast protocol on UDP 36500:
// wifi-scan -> its Wi-Fi list, wifi-set -> wifi-set-ret (it joins the network), connect packet -> its
// uuid. Replies go to the sender's address, port 36500. It runs as its own process (main) inside a
// network namespace of its own, since the app's listener holds port 36500 in the app's one.
// launch() starts it from the app's JVM and relays what the camera does to the server stand-in
// (the camera's data comes from /link/device, a wifi-set goes to /link/set_wifi and /link/set_online).
package com.solrino.syun.host;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class UdpCamera {
	public static final int PORT = 36500;
	private static final String KEY = "78";

	private UdpCamera() {
	}

	/** Camera side: args = uuid, Wi-Fi list text. Asks its owner (stdin/stdout) whether a wifi-set works. */
	public static void main(String[] args) throws Exception {
		String uuid = args[0], list = args[1];
		BufferedReader owner = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		DatagramSocket socket = new DatagramSocket(PORT);
		socket.setBroadcast(true);
		out.println("ready");
		byte[] buf = new byte[10240];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			byte[] d = p.getData();
			String reply = null;
			byte[] head = {0x77, (byte) 0x98, 0, 0};
			if (p.getLength() == 32 && d[0] == 0x47 && d[1] == (byte) 0xaa) {
				head[0] = 0x76;
				reply = "mode=dev-info,uuid=" + uuid + ",";
			} else if (p.getLength() > 10 && d[0] == 0x48 && d[1] == (byte) 0xaa && d[4] == 0x48) {
				Map<String, String> m = fields(decode(new String(d, 8, p.getLength() - 8, StandardCharsets.US_ASCII)));
				if ("wifi-scan".equals(m.get("mode"))) {
					reply = "mode=wifi-scan,uuid=" + uuid + ",list=" + list + ",";
				} else if ("wifi-set".equals(m.get("mode"))) {
					out.println("set " + URLEncoder.encode(m.get("ssid"), "UTF-8") + " " + URLEncoder.encode(m.get("key"), "UTF-8"));
					reply = "mode=wifi-set-ret,uuid=" + uuid + ",ret=" + owner.readLine() + ",";
				}
			}
			out.println("got " + p.getLength() + " bytes from " + p.getAddress().getHostAddress() + (reply == null ? "" : ", answer " + reply));
			if (reply != null) {
				ByteArrayOutputStream r = new ByteArrayOutputStream();
				r.write(head);
				r.write(encode(reply));
				socket.send(new DatagramPacket(r.toByteArray(), r.size(), p.getAddress(), PORT));
			}
		}
	}

	/** Starts the camera of device camid in the network namespace netns; its log lines go to System.out. */
	public static Process launch(String netns, final String camid) throws Exception {
		JSONObject cam = new JSONObject(link("device?camid=" + camid));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process process = new ProcessBuilder("ip", "netns", "exec", netns, java, "-cp", System.getProperty("java.class.path"),
				UdpCamera.class.getName(), cam.getString("uuid"), ShadowJni.camWifiText(cam.optJSONArray("wifi")))
				.redirectErrorStream(true).start();
		final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		final Writer toCamera = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		String line = in.readLine();
		System.out.println("camera " + camid + ": " + line);
		if (!"ready".equals(line)) {
			process.destroy();
			throw new IllegalStateException("camera stand-in did not start: " + line);
		}
		Thread relay = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null;) {
						System.out.println("camera " + camid + ": " + line);
						if (line.startsWith("set ")) {
							String[] s = line.split(" ", -1);
							String ret = new JSONObject(link("set_wifi?camid=" + camid + "&ssid=" + s[1] + "&pwd=" + s[2])).optString("ret");
							if ("1".equals(ret)) {
								link("set_online?camid=" + camid + "&online=1");
							}
							toCamera.write(ret + "\n");
							toCamera.flush();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "camera-" + camid);
		relay.setDaemon(true);
		relay.start();
		return process;
	}

	static String link(String pathAndQuery) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/link/" + pathAndQuery)
				.openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** "78" then, per byte, two hex digits of (byte XOR 78): the app's StringCodecUtil format. */
	static byte[] encode(String text) {
		int code = Integer.parseInt(KEY);
		StringBuilder sb = new StringBuilder(KEY);
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02X", (b ^ code) & 0xFF));
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	static String decode(String hex) {
		hex = hex.trim();
		int code = Integer.parseInt(hex.substring(0, 2));
		byte[] out = new byte[(hex.length() - 2) / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (Integer.parseInt(hex.substring(2 + 2 * i, 4 + 2 * i), 16) ^ code);
		}
		return new String(out, StandardCharsets.UTF_8);
	}

	private static Map<String, String> fields(String text) {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : text.split(",")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				m.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		return m;
	}
}

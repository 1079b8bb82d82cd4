/*
 * Builds a private pair of network namespaces joined by a veth pair, then runs WifiUdpJobs in a
 * child JVM inside the app's namespace through ip netns exec, giving it the camera namespace and
 * the app-side interface name as system properties. The test passes only if the child's JUnit run
 * exits with 0. Whatever happens, the finally block kills every process left in either namespace
 * and deletes both.
 */
package com.solrino.syun.wifi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * W2-W4 send UDP broadcasts (255.255.255.255:36500). They run in WifiUdpJobs, in a JVM inside a
 * network namespace made here, joined by a veth pair to a second namespace for the camera stand-in
 * (host/UdpCamera) and to nothing else, so no packet reaches this machine's network.
 */
public class WifiUdpTest {

	@Test
	public void udpJobsRunInTheirOwnNetwork() throws Exception {
		// /proc/self resolves to this JVM's pid; keeping five digits keeps names short: pid
		// 1234567 gives id 34567, so "sw34567a" has 8 characters, under Linux's 15-character
		// interface name limit.
		String id = String.valueOf(Long.parseLong(new File("/proc/self").getCanonicalFile().getName()) % 100000);
		String app = "syun-wifi-app-" + id, cam = "syun-wifi-cam-" + id, appIf = "sw" + id + "a", camIf = "sw" + id + "c";
		try {
			ip("netns", "add", app);
			ip("netns", "add", cam);
			// The pair is made in this machine's namespace, then each end is moved into its own
			// namespace.
			ip("link", "add", appIf, "type", "veth", "peer", "name", camIf);
			ip("link", "set", appIf, "netns", app);
			ip("link", "set", camIf, "netns", cam);
			ip("-n", app, "addr", "add", "10.231.0.1/24", "dev", appIf);
			ip("-n", cam, "addr", "add", "10.231.0.2/24", "dev", camIf);
			for (String[] nsIf : new String[][] {{app, appIf}, {cam, camIf}}) {
				ip("-n", nsIf[0], "link", "set", "lo", "up");
				ip("-n", nsIf[0], "link", "set", nsIf[1], "up");
			}
			// the phone's only way out: the link to the camera
			ip("-n", app, "route", "add", "default", "dev", appIf);

			// The child uses this JVM's own java binary and class path, so the same test classes
			// run inside the app namespace.
			List<String> cmd = new ArrayList<String>(Arrays.asList("ip", "netns", "exec", app,
					System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), "-Dsyun.wifi.camera.netns=" + cam, "-Dsyun.wifi.phone.if=" + appIf));
			// Only these properties are copied, and only when this JVM has them set.
			for (String key : new String[] {"robolectric.usePreinstrumentedJars", "jdk.net.hosts.file", "file.encoding", "syun.seed"}) {
				if (System.getProperty(key) != null) {
					cmd.add("-D" + key + "=" + System.getProperty(key));
				}
			}
			// JUnitCore's main exits with 0 when every test passed and 1 otherwise, which is what
			// run() returns.
			cmd.add("org.junit.runner.JUnitCore");
			cmd.add(WifiUdpJobs.class.getName());
			assertEquals("WifiUdpJobs failed (its output is above)", 0, run(cmd));
		} finally {
			// Runs even when setup failed halfway, so a namespace that was never made only gives
			// errors that are printed.
			for (String ns : new String[] {app, cam}) {
				Process pids = new ProcessBuilder("ip", "netns", "pids", ns).redirectErrorStream(true).start();
				BufferedReader in = new BufferedReader(new InputStreamReader(pids.getInputStream(), StandardCharsets.UTF_8));
				for (String pid; (pid = in.readLine()) != null;) {
					// With stderr merged into the output, any line that is not a pid is skipped.
					if (pid.matches("\\d+")) {
						run(Arrays.asList("kill", "-9", pid));
					}
				}
				pids.waitFor();
				// run() rather than ip(): a failed delete does not throw over the error that got
				// here.
				run(Arrays.asList("ip", "netns", "del", ns));
			}
		}
	}

	private static void ip(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(args));
		cmd.add(0, "ip");
		// The assertion message is the whole command, such as "ip netns add syun-wifi-app-34567".
		assertEquals(String.join(" ", cmd), 0, run(cmd));
	}

	/** Runs a command, its output shown in this test's output; its exit code. */
	private static int run(List<String> cmd) throws Exception {
		// Output is read to its end before waitFor, so a child that writes a lot never blocks on a
		// full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println(line);
		}
		return p.waitFor();
	}
}

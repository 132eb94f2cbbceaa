/*
 * Checks SyrotoUtils against the simulated Robolectric device. It covers the shared instance, the
 * MAC read from eth0, the address for each selector, JSON read from a one-shot local server, the
 * manifest version and the active-network check.
 */
package com.syroto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SyrotoUtilsTest {

	private SyrotoUtils utils;
	private Context ctx;

	@Before
	public void setUp() {
		// The instance is shared across tests: the model is set before whichever test makes it.
		ShadowBuild.setModel("MiBOX3");
		utils = SyrotoUtils.getInstance();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void getInstanceIsSharedAndKeepsTheModelLowerCased() {
		assertSame(utils, SyrotoUtils.getInstance());
		// The model set in setUp is kept lower-cased.
		assertEquals("mibox3", utils.deviceAgent);
	}

	@Test
	public void getMacAddressReadsTheWiredInterface() throws Exception {
		NetworkInterface eth0 = NetworkInterface.getByName("eth0");
		byte[] bytes = eth0 == null ? null : eth0.getHardwareAddress();
		// With no eth0 both expected strings stay empty, so the string form must then give "".
		String colon = "", number = "";
		for (int i = 0; bytes != null && i < bytes.length; i++) {
			// Expected values are built independently: two-digit hex joined by colons, and the
			// unsigned bytes' decimal digits run together, so bytes 0a 01 give "0a:01" and "101".
			colon += (i == 0 ? "" : ":") + String.format("%02x", bytes[i]);
			number += bytes[i] & 0xff;
		}
		assertEquals(colon, utils.getMacAddress(ctx, utils.MAC_TYPE_STRING));
		// An unknown type falls back to the colon form.
		assertEquals(colon, utils.getMacAddress(ctx, 9));
		if (bytes != null)
			assertEquals(Long.parseLong(number) + "", utils.getMacAddress(ctx, utils.MAC_TYPE_INTEGER));
	}

	@Test
	public void getURLGivesEachSelectorsAddress() {
		String host = "http://203.0.113.10";
		assertEquals(host + "/app/xm/syroto/brolife/maternal_diet/index.htm", utils.GetURL(utils.APP, ctx));
		// The AUTH address embeds the string-form MAC.
		assertEquals(host + ":12080/ott-auth/user/authoriry?stbid="
				+ utils.getMacAddress(ctx, utils.MAC_TYPE_STRING), utils.GetURL(utils.AUTH, ctx));
		assertEquals(host + "/update/Syroto_Brolife_MuYingShiPu/version.json",
				utils.GetURL(utils.UPDATE_VERSION, ctx));
		assertEquals(host + "/update/Syroto_Brolife_MuYingShiPu/" + SyrotoUtils.APPNAME,
				utils.GetURL(utils.UPDATE_APPNAME, ctx));
		assertEquals(host + "/app/xm/syroto/brolife/index.htm", utils.GetURL(utils.APP_BACK_URL, ctx));
		assertEquals(host + ":9080", utils.GetURL(utils.PROXY_IP_PORT, ctx));
		assertEquals(host + ":20080", utils.GetURL(utils.PT_IP_PORT, ctx));
		// An unknown selector gives only the scheme prefix.
		assertEquals("http://", utils.GetURL(99, ctx));
	}

	@Test
	public void getJSONDataEndsEveryLineClosesItsConnectionAndGivesEmptyOnFailure() throws Exception {
		// Port 0 picks a free port, bound to loopback only.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/version.json";
		// Content-Length 30 matches the first body exactly.
		String ok = "HTTP/1.1 200 OK\r\nContent-Length: 30\r\n\r\n";
		Future<?> closed = serveOnce(server, ok + "{\"verCode\":2,\n\"verName\":\"2.0\"}");
		assertEquals("{\"verCode\":2,\n\"verName\":\"2.0\"}\n", utils.getJSONData(url));
		// Waiting on the future fails the test if the client left the connection open.
		closed.get();
		// The body stops short of its length: the part before the cut is no data.
		closed = serveOnce(server, ok + "{\"verCode\":2,\n");
		assertEquals("", utils.getJSONData(url));
		closed.get();
		server.close();
		// With the server closed the connection is refused, which also yields "".
		assertEquals("", utils.getJSONData(url));
	}

	// Answers the next connection, then fails unless the client closes it within 3 seconds.
	private Future<?> serveOnce(ServerSocket server, String response) {
		return Executors.newSingleThreadExecutor().submit(() -> {
			try (Socket socket = server.accept()) {
				socket.getOutputStream().write(response.getBytes("UTF-8"));
				// Shutting down output sends end-of-stream, so a truncated body ends there rather
				// than hanging.
				socket.shutdownOutput();
				// If the client does not close the connection within 3 seconds, the read throws
				// and get() rethrows the failure.
				socket.setSoTimeout(3000);
				while (socket.getInputStream().read() != -1)
					;
			}
			return null;
		});
	}

	@Test
	public void getVersionGivesTheManifestsOrNothingWhenNotInstalled() {
		assertEquals(1, utils.getVerCode(ctx));
		assertEquals("1.0", utils.getVerName(ctx));
		// Once the package is removed, lookups fail and the methods give -1 and "".
		shadowOf(ctx.getPackageManager()).removePackage(SyrotoUtils.PACKAGENAME);
		assertEquals(-1, utils.getVerCode(ctx));
		assertEquals("", utils.getVerName(ctx));
	}

	@Test
	public void isNetworkAvailableOnlyWhenTheActiveNetworkIsConnected() {
		assertTrue(utils.isNetworkAvailable(ctx));
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active network that is present but DISCONNECTED still counts as unavailable.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(utils.isNetworkAvailable(ctx));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(utils.isNetworkAvailable(ctx));
	}
}

/*
 * Holds fixed server hosts, ports, paths and app flags in one lazily created shared instance, and
 * builds request URLs from them. GetURL joins those parts by a type code; its AUTH case calls
 * getMacAddress, which reads the hardware address through getLineMacAddress. getMacAddress stores
 * both the text and numeric forms of the address in instance fields between calls. The class also
 * fetches text over HTTP and reports the package version and whether a network is connected.
 */
package com.syroto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyrotoUtils {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SyrotoUtils utilsInstance = null;

	public static final String PACKAGENAME = "com.syroto.muyingshipu"; // 应用包名
	public static final String APPNAME = "Syroto_Brolife_MuYingShiPu.apk"; // 应用文件名
	public static final String STB_TAG_FLAG = "xiaomi"; // 机顶盒名称
	public static final int APP_SERVER_ID = 41; // 区分应用标识，用于用户登记的标识
	public static final Boolean IS_NEED_CHECKUSER = true; // 是否验证mac地址
	public static final Boolean IS_DEMO_MODEL = false; // 是否DEMO模式。
	public static final Boolean IS_WIFI_MAC = false; // 是否获取无线地址
	final String URL_PREFIX = "http://"; // 路径前缀
	public String URL_APP_IP = "203.0.113.10"; // 跳转地址
	final String URL_PROXY_PORT = "9080"; // 代理服务器端口
	final String URL_PTIP_PORT = "20080"; // PT服务器端口
	final String URL_APP_SUFFIX = "/app/xm/syroto/brolife/maternal_diet/index.htm"; // 各应用跳转路径
	final String URL_PAGEBACK_SUFFIX = "/app/xm/syroto/brolife/index.htm"; // 返回页面路径
	final String URL_AUTH_IP = "203.0.113.10"; // 用户鉴权服务器
	final String URL_AUTH_PORT = "12080"; // 用户鉴权端口
	final String URL_AUTH_SUFFIX = "/ott-auth/user/authoriry?stbid="; // 用户鉴权路径
	final String URL_UPDATE_IP = "203.0.113.10"; // 升级地址
	final String URL_UPDATE_SUFFIX = "/update/Syroto_Brolife_MuYingShiPu/"; // 升级URL路径
	final String APPVERSION = "version.json";

	/**
	 * The MAC_TYPE codes select getMacAddress output, and APP through PT_IP_PORT select GetURL
	 * cases, so MAC_TYPE_INTEGER and APP sharing the value 1 does not clash.
	 */
	public final int MAC_TYPE_STRING = 0;
	public final int MAC_TYPE_INTEGER = 1;
	public final int APP = 1;
	public final int AUTH = 2;
	public final int UPDATE_VERSION = 3;
	public final int UPDATE_APPNAME = 4;
	public final int APP_BACK_URL = 5;
	public final int PROXY_IP_PORT = 6;
	public final int PT_IP_PORT = 7;

	private String myMacAddress = "";
	/**
	 * Kept between calls: a failed parse leaves the value from an earlier successful call, or 0 if
	 * none.
	 */
	private long myMacAddress_int = 0;

	public String deviceAgent = "";

	Config syrotoConfig = null;

	private SyrotoUtils() {
		deviceAgent = Build.MODEL.toLowerCase();
	}

	public static SyrotoUtils getInstance() {
		if (utilsInstance == null) {
			utilsInstance = new SyrotoUtils();
		}
		return utilsInstance;
	}

	public String getMacAddress(Context ctx, int macType) {

		try {
			// Demo mode returns this fixed text for either macType and leaves both fields
			// unchanged.
			if (IS_DEMO_MODEL)
				return "123456";

			myMacAddress = getLineMacAddress(IS_WIFI_MAC ? "wlan0" : "eth0");

			// When no interface matched, the address is empty, no segments result, and new
			// Long("") then throws NumberFormatException.
			String[] macAddArr = myMacAddress.indexOf(":") > -1 ? myMacAddress
					.split(":") : new String[0];
			String tempResult = "";

			// each hex segment is appended as its decimal value
			for (int i = 0; i < macAddArr.length; i++) {
				tempResult += Integer.parseInt(macAddArr[i], 16);
			}

			// For example, segments 0a and 1b give "10" + "27" = 1027. A six-byte address gives at
			// most 18 digits, which fits in a long.
			myMacAddress_int = new Long(tempResult);

		} catch (NumberFormatException ex) {
			Log.e("getMacAddress error:", ex.getMessage());
		} catch (Exception e) {
			Log.e("getMacAddress error:", e.getMessage());
		}

		// Any macType other than MAC_TYPE_INTEGER returns the colon-separated text.
		return macType == MAC_TYPE_INTEGER ? (myMacAddress_int + "") // return
																		// to
																		// number
																		// macaddress
				: myMacAddress;
	}

	/**
	 * Returns the first interface whose lower-cased name contains the given name and that has a
	 * hardware address. For example, bytes 0x0A and 0xFF become "0a:ff". Gives "" when nothing
	 * matches or a SocketException is thrown.
	 */
	private String getLineMacAddress(String name) {
		try {
			List<NetworkInterface> all = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				String nifName = nif.getName().toLowerCase();
				if (!nifName.contains(name)) {
					continue;
				}
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					continue;
				}
				StringBuilder macString = new StringBuilder();
				for (int i = 0; i < macBytes.length; i++) {
					if (i != 0)
						macString.append(":");
					// %02x on a byte pads to two lower-case digits and turns negative bytes into
					// their unsigned value.
					macString.append(String.format("%1$02x", macBytes[i]));
				}
				return macString.toString();
			}
			return "";
		} catch (SocketException e) {
		}
		return "";
	}

	/**
	 * Waits up to 3 s to connect and 5 s for data. Returns "" when the response has no entity.
	 */
	public String getJSONData(String serverPath) {
		StringBuilder newVerJSON = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpGet httpGet = new HttpGet(serverPath);
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent(), "UTF-8"),
						8192);
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line gets a trailing newline, so a non-empty result always ends with
					// "\n".
					newVerJSON.append(line + "\n");
				}
				reader.close();
			}
		} catch (Exception e) {
			// A failed request or read gives no data, not the part read before it.
			newVerJSON.setLength(0);
			Log.e("SyrotoUtils.getJSONData", e.getMessage());
		} finally {
			// The connection is closed, and the result returned, even if logging fails.
			client.getConnectionManager().shutdown();
			return newVerJSON.toString();
		}
	}

	public String GetURL(int type, Context ctx) {
		StringBuffer urlBuffer = new StringBuffer(URL_PREFIX);
		switch (type) {
		case APP:
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(URL_APP_SUFFIX);
			break;
		case AUTH:
			urlBuffer.append(URL_AUTH_IP);
			urlBuffer.append(":");
			urlBuffer.append(URL_AUTH_PORT);
			urlBuffer.append(URL_AUTH_SUFFIX);
			// In demo mode this appends "123456", and it appends "" when no interface matched.
			urlBuffer.append(getMacAddress(ctx, MAC_TYPE_STRING));
			break;
		case UPDATE_VERSION:
			urlBuffer.append(URL_UPDATE_IP);
			urlBuffer.append(URL_UPDATE_SUFFIX);
			urlBuffer.append(APPVERSION);
			break;
		case UPDATE_APPNAME:
			urlBuffer.append(URL_UPDATE_IP);
			urlBuffer.append(URL_UPDATE_SUFFIX);
			urlBuffer.append(APPNAME);
			break;
		case APP_BACK_URL:
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(URL_PAGEBACK_SUFFIX);
			break;
		case PROXY_IP_PORT:
			// Gives a host:port form with no path, e.g. the prefix, the app host and ":9080".
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(":");
			urlBuffer.append(URL_PROXY_PORT);
			break;
		case PT_IP_PORT:
			urlBuffer.append(URL_APP_IP);
			urlBuffer.append(":");
			urlBuffer.append(URL_PTIP_PORT);
			break;
		default:
			break;
		}
		return urlBuffer.toString();
	}

	/**
	 * Looks up the fixed PACKAGENAME rather than the caller's own package, and returns -1 if the
	 * lookup throws.
	 */
	public int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					PACKAGENAME, 0).versionCode;
		} catch (Exception e) {
			Log.e("SyrotoUtils.getVerCode", e.getMessage());
		}
		return verCode;
	}

	/**
	 * Returns "" if the package lookup throws.
	 */
	public String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					PACKAGENAME, 0).versionName;
		} catch (Exception e) {
			Log.e("SyrotoUtils.getVerName", e.getMessage());
		}
		return verName;
	}

	public boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				// Returns true only when an active network exists, reports itself connected and is
				// in the CONNECTED state. A missing service or any exception gives false.
				if (networkInfo != null && networkInfo.isConnected()
						&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.v("SyrotoUtils.isNetworkAvailable", e.getMessage());
		}
		return false;
	}
}

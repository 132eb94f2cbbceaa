/*
 * Drives SyrotoUtils the way an app would, under Robolectric, so the Context is the simulated
 * application rather than a real device. It prints the device agent, the MAC in both forms, the
 * address for every URL selector, the version, the network state and the body fetched from a URL.
 * Nothing is asserted; it only shows the output.
 */
package com.syroto.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the library as an app would and prints what each job gives. Run it with
 * mvn -q test -Dtest=SyrotoUtilsExample -Durl=http://127.0.0.1:8000/version.json
 */
@RunWith(RobolectricTestRunner.class)
public class SyrotoUtilsExample {

	@Test
	public void run() {
		Context ctx = RuntimeEnvironment.getApplication();
		SyrotoUtils utils = SyrotoUtils.getInstance();
		System.out.println("deviceAgent: " + utils.deviceAgent);
		System.out.println("MAC: " + utils.getMacAddress(ctx, utils.MAC_TYPE_STRING) + " = "
				+ utils.getMacAddress(ctx, utils.MAC_TYPE_INTEGER));
		int[] types = { utils.APP, utils.AUTH, utils.UPDATE_VERSION, utils.UPDATE_APPNAME,
				utils.APP_BACK_URL, utils.PROXY_IP_PORT, utils.PT_IP_PORT };
		for (int type : types)
			System.out.println("URL " + type + ": " + utils.GetURL(type, ctx));
		System.out.println("version: " + utils.getVerCode(ctx) + " / " + utils.getVerName(ctx));
		System.out.println("network: " + utils.isNetworkAvailable(ctx));
		// Without -Durl it falls back to a local address, so a run with nothing listening still
		// completes and prints an empty body.
		String url = System.getProperty("url", "http://127.0.0.1:8000/version.json");
		// print, not println, because getJSONData already ends every line, the last included, with
		// a newline.
		System.out.print("JSON of " + url + ":\n" + utils.getJSONData(url));
	}
}

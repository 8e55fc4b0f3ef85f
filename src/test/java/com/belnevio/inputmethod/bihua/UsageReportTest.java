/*
 * Checks the usage report sent when input finishes, against a stats server run as a child JVM, and
 * that a failed report is only logged under the UserState tag. Robolectric's TelephonyManager
 * shadow supplies the device id sent as imei.
 */
package com.belnevio.inputmethod.bihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 15: finishing the input view sends the usage report to the stats server. */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

	private static void setDeviceId(String id) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(id);
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, for an entry with this priority
	 * containing the text.
	 */
	private static boolean waitForLog(int priority, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserState")) {
				if (item.type == priority && item.msg != null && item.msg.contains(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void finishingInputReportsTheSignedDeviceIdToTheServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs stubs/StatServer.java with the running JDK's java on port 8765; stderr is merged
		// into the stdout read below.
		Process server = new ProcessBuilder(java, "stubs/StatServer.java", "8765").redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// Waits for the listening line so the report is not sent before the port is open.
			assertTrue(out.readLine().contains("listening"));
			setDeviceId("861234567890123");
			ImeDriver driver = new ImeDriver();
			driver.tap(4);
			driver.finish();
			String request = out.readLine();
			assertTrue(request, request.contains("imei=861234567890123&chl=0&sign="
					+ DigestUtils.md5Hex("861234567890123SIGN_SALT_PLACEHOLDER")));
			// The server ends each printed request with its verdict; "sign ok" means sign matched.
			assertTrue(request.endsWith("sign ok"));
			assertTrue(waitForLog(Log.INFO, "Server receive user_stat successfully"));
		} finally {
			server.destroy();
			// Waiting for exit frees port 8765, which the no-server test needs closed.
			server.waitFor();
		}
	}

	@Test
	public void withNoServerTheFailureIsLoggedAndInputGoesOn() throws Exception {
		setDeviceId("1");
		ImeDriver driver = new ImeDriver();
		driver.finish();
		// With nothing listening the connection is refused and logged as an error, yet typing must
		// still work after.
		assertTrue(waitForLog(Log.ERROR, "refused"));
		driver.startInputView();
		driver.tap(4);
		driver.tap(13);
		assertEquals("下", driver.text());
	}
}

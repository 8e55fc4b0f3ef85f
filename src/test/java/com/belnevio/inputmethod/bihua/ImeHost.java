package com.belnevio.inputmethod.bihua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs NdInput on a text field and taps the keys given in -Dkeys, e.g.
 * mvn -q test -Dtest=ImeHost -Dkeys="4 5 13"
 */
@RunWith(RobolectricTestRunner.class)
public class ImeHost {

	@Test
	public void run() {
		ImeDriver driver = new ImeDriver();
		System.out.println("started: " + driver.state());
		// An empty -Dkeys splits to one empty string, which the check below skips.
		for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
			if (!key.isEmpty()) {
				driver.tap(Integer.parseInt(key));
				System.out.println("key " + key + ": " + driver.state());
			}
		}
		// Ends the input as if the field lost focus.
		driver.finish();
	}
}

/*
 * Robolectric tests of the digit, URL and emoticon keyboards, of switching the input type by key
 * and by long swipe, and of the enter, settings and hide keys. Each test gets a new driver, which
 * starts on the stroke type (Bihua). numKey stores the NUM_KEY preference and restarts the input
 * view, so the type cycle seen after that includes the digit keyboard or leaves it out.
 */
package com.belnevio.inputmethod.bihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.belnevio.inputmethod.bihua.algorithm.Biaoqing;
import com.belnevio.inputmethod.bihua.algorithm.Bihua;
import com.belnevio.inputmethod.bihua.algorithm.Digital;
import com.belnevio.inputmethod.bihua.algorithm.English;
import com.belnevio.inputmethod.bihua.algorithm.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 to 11: digits, emoticons, URLs, switching the input type and the function keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {
	private final ImeDriver driver = new ImeDriver();

	private void numKey(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(driver.ime).edit()
				.putBoolean(NdInputSettings.NUM_KEY, on).commit();
		driver.startInputView();
	}

	@Test
	public void switchKeyCyclesStrokeEnglishStrokeWithoutDigits() {
		// With NUM_KEY left unset, code 12 goes from Bihua to English and then straight back to
		// Bihua.
		driver.tap(12);
		assertTrue(driver.ime.inputType instanceof English);
		driver.tap(12);
		assertTrue(driver.ime.inputType instanceof Bihua);
	}

	@Test
	public void digitKeyboardTypesDigitsSpaceEnterAndDeletes() {
		numKey(true);
		driver.tap(12);
		driver.tap(12);
		assertTrue(driver.ime.inputType instanceof Digital);
		// The expected text below is what these eight taps on the digit keyboard leave in the
		// field.
		for (int code : new int[] { 1, 2, 3, 13, 0, 15, 9, 10 }) {
			driver.tap(code);
		}
		assertEquals("123 0\n", driver.text());
		driver.tap(12);
		assertTrue(driver.ime.inputType instanceof Bihua);
	}

	@Test
	public void urlAndEmoticonKeyboardsCommitTheirTextsAndLeadToEachOther() {
		driver.tap(12);
		driver.swipe(13, 0, 0);
		assertTrue(driver.ime.inputType instanceof Http);
		driver.tap(1);
		driver.tap(0);
		assertTrue(driver.ime.inputType instanceof Biaoqing);
		assertEquals(":-)", driver.key(1).label.toString());
		driver.tap(1);
		driver.tap(13);
		driver.tap(0);
		assertEquals("http://", driver.key(1).label.toString());
		driver.tap(1);
		assertEquals("http://:-) http://", driver.text());
	}

	@Test
	public void longSwipesGoToTheNextAndPreviousType() {
		// Two taps on 12 leave the type at Bihua. A 240 px swipe to the right then goes to
		// English, and one to the left goes back to Bihua.
		driver.tap(12);
		driver.tap(12);
		float[] from = driver.centre(7);
		driver.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		driver.touch(MotionEvent.ACTION_UP, from[0] + 240, from[1]);
		assertTrue(driver.ime.inputType instanceof English);
		from = driver.centre(12);
		driver.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		driver.touch(MotionEvent.ACTION_UP, from[0] - 240, from[1]);
		assertTrue(driver.ime.inputType instanceof Bihua);
	}

	@Test
	public void enterCommitsANewlineSettingsKeyOpensSettingsAndHideStopsInput() {
		driver.tap(15);
		assertEquals("\n", driver.text());
		driver.tap(12);
		driver.tap(16);
		// The settings key is expected to start the NdInputSettings activity, which is read from
		// the application's started-activity queue.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NdInputSettings.class.getName(), started.getComponent().getClassName());
		driver.tap(14);
		assertFalse(driver.ime.canInput);
		// After the hide key, enter commits nothing more, so the text stays a single newline.
		driver.tap(15);
		assertEquals("\n", driver.text());
	}
}

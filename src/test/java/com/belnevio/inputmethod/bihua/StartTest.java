/*
 * Checks that a newly built driver leaves NdInput on the stroke type (Bihua) with the expected
 * keys, a candidates bar and a live input connection.
 */
package com.belnevio.inputmethod.bihua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;

import com.belnevio.inputmethod.bihua.algorithm.Bihua;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the IME starts on a text field with the stroke keyboard and the candidates bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsWithStrokeKeyboardAndCandidatesView() {
		ImeDriver driver = new ImeDriver();
		assertTrue(driver.ime.inputType instanceof Bihua);
		List<Keyboard.Key> keys = driver.keyboard().getKeyboard().getKeys();
		int[] codes = new int[keys.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = keys.get(i).codes[0];
		}
		// The first codes of the keys, in the keyboard's key order, which is also the order keyAt
		// tries them.
		assertArrayEquals(new int[] { 4, 5, 6, 10, 7, 8, 9, 12, 14, 13, 15 }, codes);
		assertNotNull(driver.ime.candidatesContainer.findViewById(R.id.candidate));
		assertNotNull(driver.ime.getCurrentInputConnection());
		// The keyboard view's action listener is the input type object itself, so presses and
		// releases reach the input type directly.
		assertSame(driver.keyboard().getOnKeyboardActionListener(), driver.ime.inputType);
		assertTrue(driver.ime.canInput);
	}
}

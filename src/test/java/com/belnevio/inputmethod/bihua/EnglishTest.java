/*
 * Robolectric tests of the English input type, driven through ImeDriver. Each test starts from a
 * new driver and first taps code 12, which the assertion shows moves from the stroke type to
 * English. They cover the balloon's cells and highlight on press and move, the texts that swipes
 * in each direction commit, the fixed-key delay, swiping with move-pick off, list mode, and the
 * case key. The setting helper stores a boolean preference and restarts the input view, so the
 * changed behaviour can be seen from the next touch on.
 */
package com.belnevio.inputmethod.bihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnevio.inputmethod.bihua.algorithm.English;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 to 6: the English keyboard in touch mode and list mode, and its case key. */
@RunWith(RobolectricTestRunner.class)
public class EnglishTest {
	private final ImeDriver driver = new ImeDriver();

	@Before
	public void toEnglish() {
		driver.tap(12);
		assertTrue(driver.ime.inputType instanceof English);
	}

	private void setting(String key, boolean on) {
		PreferenceManager.getDefaultSharedPreferences(driver.ime).edit().putBoolean(key, on).commit();
		driver.startInputView();
	}

	/**
	 * Reads the text of a balloon cell. The balloon keeps its content view between presses, so the
	 * cells can be read while it shows.
	 */
	private String cell(int id) {
		return ((TextView) driver.ime.balloonHint.getContentView().findViewById(id)).getText().toString();
	}

	/**
	 * Shadow's getCreatedFromResId tells which drawable a cell's background came from, which is
	 * how the highlighted cell is told apart from the normal ones.
	 */
	private int cellBackground(int id) {
		View cell = driver.ime.balloonHint.getContentView().findViewById(id);
		return shadowOf(cell.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pressShowsTheBalloonAndReleaseCommitsTheCellUnderTheFinger() {
		float[] c = driver.centre(2);
		driver.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		assertTrue(driver.ime.balloonHint.isShowing());
		assertEquals(Arrays.asList("2", "a", "b", "c", "@"),
				Arrays.asList(cell(R.id.b0), cell(R.id.b1), cell(R.id.b2), cell(R.id.b3), cell(R.id.b4)));
		assertEquals(R.drawable.btn_default_small_selected, cellBackground(R.id.b2));
		// A move 40 px to the left moves the highlight from b2 to b1.
		driver.touch(MotionEvent.ACTION_MOVE, c[0] - 40, c[1]);
		assertEquals(R.drawable.btn_default_small_selected, cellBackground(R.id.b1));
		assertEquals(R.drawable.btn_default_small_normal, cellBackground(R.id.b2));
		driver.touch(MotionEvent.ACTION_UP, c[0] - 40, c[1]);
		assertFalse(driver.ime.balloonHint.isShowing());
		// Together with the gesture above, which ends over "a", these four swipes commit one cell
		// each: centre "b", right "c", down "@" and up "2". That gives "abc@2".
		driver.swipe(2, 0, 0);
		driver.swipe(2, 40, 0);
		driver.swipe(2, 0, 40);
		driver.swipe(2, 0, -40);
		assertEquals("abc@2", driver.text());
	}

	@Test
	public void aDiagonalSwipeHighlightsTheCellItCommits() {
		// Each entry is a key code, the dx and dy of the move, and the cell expected to be
		// highlighted. The three gestures commit "1", "w" and "t" in turn.
		int[][] swipes = { { 1, 40, -50, R.id.b0 }, { 9, -40, -50, R.id.b1 }, { 8, -40, -50, R.id.b1 } };
		for (int[] swipe : swipes) {
			float[] c = driver.centre(swipe[0]);
			driver.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
			driver.touch(MotionEvent.ACTION_MOVE, c[0] + swipe[1], c[1] + swipe[2]);
			assertEquals(R.drawable.btn_default_small_selected, cellBackground(swipe[3]));
			driver.touch(MotionEvent.ACTION_UP, c[0] + swipe[1], c[1] + swipe[2]);
		}
		assertEquals("1wt", driver.text());
	}

	@Test
	public void fixedKeyKeepsTheBalloonForHalfASecond() throws InterruptedException {
		setting(NdInputSettings.FIXED_KEY, true);
		driver.swipe(3, 0, 0);
		assertEquals("e", driver.text());
		assertTrue(driver.ime.balloonHint.isShowing());
		// A real wait longer than half a second, followed by running the main looper's due tasks,
		// lets the delayed hide take effect.
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(driver.ime.balloonHint.isShowing());
	}

	@Test
	public void withoutMovePickASwipeCommitsWithNoBalloon() {
		setting(NdInputSettings.MOVE_PICK_KEY, false);
		float[] c = driver.centre(5);
		driver.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		assertFalse(driver.ime.balloonHint.isShowing());
		// With move-pick off, no balloon shows on the press, yet releasing 40 px to the right
		// still commits "l".
		driver.touch(MotionEvent.ACTION_UP, c[0] + 40, c[1]);
		assertEquals("l", driver.text());
	}

	@Test
	public void listModeListsTheKeyAsCandidates() {
		setting(NdInputSettings.MOVE_KEY, false);
		driver.tap(2);
		assertFalse(driver.ime.balloonHint.isShowing());
		assertEquals(Arrays.asList("2", "a", "b", "c", "@"), driver.candidates());
		// Item 2 of the listed cells is "b".
		ImeDriver.tapItem(driver.candidateView(), 2);
		assertEquals("b", driver.text());
		driver.tap(1);
		assertEquals(Arrays.asList("1", ",", "."), driver.candidates().subList(0, 3));
		// Only the first three candidates are checked for keys 1 and 13.
		driver.tap(13);
		assertEquals(Arrays.asList("0", "http://", "www."), driver.candidates().subList(0, 3));
	}

	@Test
	public void caseKeySwitchesBetweenLowerAndUpperCase() {
		// Code 0 toggles the case, which the label of key 2 shows. The two swipes commit "B" and
		// then "b".
		driver.tap(0);
		assertEquals("ABC", driver.key(2).label.toString());
		driver.swipe(2, 0, 0);
		driver.tap(0);
		assertEquals("abc", driver.key(2).label.toString());
		driver.swipe(2, 0, 0);
		assertEquals("Bb", driver.text());
	}
}

/*
 * Drives the IME through ImeDriver taps and touches on key indices and checks the stroke hint, the
 * candidates and the committed text. As the assertions show, keys 4 and 5 add strokes "4" and "5",
 * key 9 opens punctuation, key 10 deletes and key 13 is space. Each test builds its own driver, so
 * nothing carries over between tests.
 */
package com.belnevio.inputmethod.bihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: stroke keys, candidates, space, delete and punctuation. */
@RunWith(RobolectricTestRunner.class)
public class StrokeTest {
	private final ImeDriver driver = new ImeDriver();

	@Test
	public void strokesNarrowTheCandidatesAndATapCommitsOne() {
		driver.tap(4);
		assertEquals(Arrays.asList("4"), driver.hint());
		List<String> heng = new ArrayList<String>(driver.candidates());
		assertEquals("下", heng.get(0));
		assertTrue(heng.contains("一"));
		driver.tap(9);
		// Key 9 during stroke input changes nothing, so the hint is still only "4" when key 5
		// follows.
		assertEquals(heng, driver.candidates());
		driver.tap(5);
		assertEquals(Arrays.asList("4", "5"), driver.hint());
		List<String> hengShu = driver.candidates();
		assertTrue(hengShu.contains("十"));
		assertFalse(hengShu.contains("一"));
		// A further stroke only narrows: every heng-shu candidate was already a heng candidate.
		assertTrue(heng.containsAll(hengShu));
		ImeDriver.tapItem(driver.candidateView(), 1);
		assertEquals(hengShu.get(1), driver.text());
		assertFalse(driver.candidatesShown());
		assertFalse(driver.ime.balloon.isShowing());
	}

	@Test
	public void arrowsPageTheCandidatesThatDoNotFit() {
		driver.tap(4);
		View left = driver.ime.candidatesContainer.findViewById(R.id.arrow_left_btn);
		View right = driver.ime.candidatesContainer.findViewById(R.id.arrow_right_btn);
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		ImeDriver.tapItem(driver.candidateView(), 0);
		String second = driver.text();
		assertEquals(1, second.length());
		// Item 0 after one right arrow is one character other than the first page's "下", so the
		// page moved.
		assertFalse(second.equals("下"));
		driver.tap(4);
		right.performClick();
		// Right then left returns to the first page, whose item 0 is "下" again, appended after the
		// earlier commit.
		left.performClick();
		ImeDriver.tapItem(driver.candidateView(), 0);
		assertEquals(second + "下", driver.text());
	}

	@Test
	public void slidingAcrossStrokeKeysTypesEach() {
		float[] heng = driver.centre(4), shu = driver.centre(5);
		driver.touch(MotionEvent.ACTION_DOWN, heng[0], heng[1]);
		driver.touch(MotionEvent.ACTION_MOVE, shu[0], shu[1]);
		driver.touch(MotionEvent.ACTION_UP, shu[0], shu[1]);
		assertEquals(Arrays.asList("4", "5"), driver.hint());
		assertTrue(driver.candidates().contains("十"));
	}

	@Test
	public void spaceCommitsTheFirstCandidate() {
		driver.tap(4);
		driver.tap(5);
		driver.tap(13);
		// Space takes item 0; after strokes 4 and 5 that is "下".
		assertEquals("下", driver.text());
		assertFalse(driver.candidatesShown());
	}

	@Test
	public void deleteRemovesAStrokeThenACharacterAndRepeatsWhenHeld() {
		driver.tap(4);
		List<String> heng = new ArrayList<String>(driver.candidates());
		driver.tap(5);
		driver.tap(10);
		assertEquals(Arrays.asList("4"), driver.hint());
		assertEquals(heng, driver.candidates());
		driver.tap(10);
		// The second delete empties the strokes and closes the candidates; only then does delete
		// remove committed text.
		assertFalse(driver.candidatesShown());
		driver.ime.getCurrentInputConnection().commitText("一二三四", 1);
		driver.tap(10);
		assertEquals("一二三", driver.text());
		float[] delete = driver.centre(10);
		driver.touch(MotionEvent.ACTION_DOWN, delete[0], delete[1]);
		assertEquals("一二", driver.text());
		// The down alone deletes once; after the key is held 600 ms it repeats, so by the up fewer
		// than two of the four characters remain.
		SystemClock.sleep(600);
		driver.touch(MotionEvent.ACTION_MOVE, delete[0], delete[1] + 1);
		driver.touch(MotionEvent.ACTION_UP, delete[0], delete[1] + 1);
		assertTrue(driver.text().length() < 2);
	}

	@Test
	public void punctuationKeyListsTheFirstGroupAndAtListsTheSecond() {
		driver.tap(9);
		assertEquals(Arrays.asList("", "@"), driver.hint());
		List<String> first = driver.candidates();
		assertEquals(13, first.size());
		assertTrue(first.contains("..."));
		driver.tap(4);
		assertEquals(first, driver.candidates());
		// Tapping hint item 1, the "@", swaps in the second punctuation group of twelve entries.
		ImeDriver.tapItem(driver.hintView(), 1);
		assertEquals(Arrays.asList("@", "-", "#", "", "%", "", "/", "", "", "<<", ">>", "--"),
				driver.candidates());
	}
}

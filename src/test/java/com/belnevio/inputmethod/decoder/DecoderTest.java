package com.belnevio.inputmethod.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the decoder's calls, on the dictionary that ships with the IME. */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void resultsPageThroughEachCharacterOnce() {
		BHDecoder decoder = new BHDecoder();
		assertTrue(decoder.open_dict(context));
		List<String> all = new ArrayList<String>(decoder.getFirstResult(""));
		assertEquals(300, all.size());
		assertEquals("上", all.get(0));
		List<String> next = decoder.getResultNext();
		assertEquals(200, next.size());
		all.addAll(next);
		assertEquals(500, new HashSet<String>(all).size());
		assertTrue(decoder.getResultNext().isEmpty());

		List<String> dou = decoder.getFirstResult("45465");
		assertEquals(new HashSet<String>(dou).size(), dou.size());
		assertTrue(dou.contains("都"));
		decoder.close_dict();
	}

	@Test
	public void aCodeThatNoCharacterStartsWithGivesNone() {
		BHDecoder decoder = new BHDecoder();
		decoder.open_dict(context);
		assertTrue(decoder.getFirstResult("88888888").isEmpty());
		assertTrue(decoder.getFirstResult("49").isEmpty());
		assertFalse(decoder.getFirstResult("4").isEmpty());
		decoder.close_dict();
		assertTrue(decoder.getFirstResult("4").isEmpty());
	}

	@Test
	public void charFilterKeepsOnlyTheListedCharacters() {
		CharFilter filter = new CharFilter(context);
		Set<Character> kept = new HashSet<Character>();
		for (char c : new char[] { '上', '十', '都', '龘', 'a', '的' }) {
			if (filter.filter(c)) {
				kept.add(c);
			}
		}
		assertEquals(new HashSet<Character>(List.of('上', '十', '都', '的')), kept);
	}
}

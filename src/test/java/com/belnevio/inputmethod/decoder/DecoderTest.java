/*
 * Opens the shipped stroke dictionary through BHDecoder and checks paging, prefix matching and
 * closing, then checks that CharFilter keeps the same characters whether its list is read whole or
 * in short reads.
 */
package com.belnevio.inputmethod.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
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
		// An empty code matches every character: 300 on the first page, 200 on the next, 500
		// distinct in all, then an empty page.
		List<String> all = new ArrayList<String>(decoder.getFirstResult(""));
		assertEquals(300, all.size());
		assertEquals("上", all.get(0));
		List<String> next = decoder.getResultNext();
		assertEquals(200, next.size());
		all.addAll(next);
		assertEquals(500, new HashSet<String>(all).size());
		assertTrue(decoder.getResultNext().isEmpty());

		List<String> dou = decoder.getFirstResult("45465");
		// Equal list and set sizes show the results for a code hold no duplicates.
		assertEquals(new HashSet<String>(dou).size(), dou.size());
		assertTrue(dou.contains("都"));
		decoder.close_dict();
	}

	@Test
	public void aCodeThatNoCharacterStartsWithGivesNone() {
		BHDecoder decoder = new BHDecoder();
		decoder.open_dict(context);
		// A code must be a prefix of some character's code; a code longer than any, or one no
		// character starts with, gives an empty list.
		assertTrue(decoder.getFirstResult("88888888").isEmpty());
		assertTrue(decoder.getFirstResult("49").isEmpty());
		assertFalse(decoder.getFirstResult("4").isEmpty());
		decoder.close_dict();
		// After close_dict lookups return an empty list.
		assertTrue(decoder.getFirstResult("4").isEmpty());
	}

	@Test
	public void charFilterKeepsOnlyTheListedCharacters() {
		Resources whole = context.getResources();
		// The same list handed out three bytes at a time, with nothing more said to be ready.
		Resources chunked = new Resources(whole.getAssets(), whole.getDisplayMetrics(),
				whole.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new FilterInputStream(whole.openRawResource(id)) {
					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						// At most three bytes per read, so the filter must keep reading until end
						// of stream.
						return super.read(b, off, Math.min(len, 3));
					}

					@Override
					public int available() {
						// A reader sizing its buffer from available() would see an empty list
						// here.
						return 0;
					}
				};
			}
		};
		Context slow = new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return chunked;
			}
		};
		// Both contexts must keep the same four characters and reject '龘' and 'a'.
		for (Context from : new Context[] { context, slow }) {
			CharFilter filter = new CharFilter(from);
			Set<Character> kept = new HashSet<Character>();
			for (char c : new char[] { '上', '十', '都', '龘', 'a', '的' }) {
				if (filter.filter(c)) {
					kept.add(c);
				}
			}
			assertEquals(new HashSet<Character>(List.of('上', '十', '都', '的')), kept);
		}
	}
}

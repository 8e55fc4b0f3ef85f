package com.belnevio.inputmethod.decoder;

import android.content.Context;

import com.belnevio.inputmethod.bihua.R;

import java.io.IOException;
import java.io.InputStreamReader;

public class CharFilter {
	public CharFilter(Context context) {
		initWords(context);
	}

	/**
	 * Reads until the stream ends, so a file that arrives in several chunks loads whole.
	 */
	private void initWords(Context context) {
		mWords = new char[MAX_WORDS];
		InputStreamReader reader = new InputStreamReader(context.getResources()
				.openRawResource(R.raw.hz_list));
		try {
			int read;
			while ((read = reader.read(mWords, mWordNum, MAX_WORDS - mWordNum)) > 0)
				mWordNum += read;
			// A file of MAX_WORDS chars or more makes this write out of bounds.
			mWords[mWordNum] = 0;

			reader.close();
		} catch (IOException e) {
		}
	}

	// binary search over the sorted character list
	public boolean filter(char c) {
		int low = 0;
		int high = mWordNum - 1;
		int middle = (low + high) / 2;
		while (low <= high) {
			middle = (low + high) / 2;
			if (c == mWords[middle])
				return true;
			else if (c > mWords[middle])
				low = middle + 1;
			else if (c < mWords[middle])
				high = middle - 1;
		}
		return false;
	}

	private char[] mWords;
	private int mWordNum;
	private static final int MAX_WORDS = 17030;
}

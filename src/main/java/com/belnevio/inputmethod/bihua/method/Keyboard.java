package com.belnevio.inputmethod.bihua.method;

import android.content.Context;

/**
 * A soft keyboard read from a Keyboard XML resource. Its keys are Android's Keyboard.Key.
 */
public class Keyboard extends android.inputmethodservice.Keyboard {

	/**
	 * Keyboard mode 0, so only rows that set no keyboardMode of their own are read.
	 */
	public Keyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	/**
	 * @param switchDark
	 *            handed on as the keyboard mode: rows of another mode are left out
	 */
	public Keyboard(Context context, int xmlLayoutResId, int switchDark) {
		super(context, xmlLayoutResId, switchDark);
	}
}

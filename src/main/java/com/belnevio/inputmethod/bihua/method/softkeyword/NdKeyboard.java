/*
 * Keyboard subclass that only forwards both constructors; NdKeyboardView creates a new one for
 * each layout switch, passing the skin's layout resource.
 */
package com.belnevio.inputmethod.bihua.method.softkeyword;

import android.content.Context;

import com.belnevio.inputmethod.bihua.method.Keyboard;

public class NdKeyboard extends Keyboard {

	public NdKeyboard(Context context, int layoutTemplateResId) {
		super(context, layoutTemplateResId);
	}

	public NdKeyboard(Context context, int xmlLayoutResId, int switchDark) {
		super(context, xmlLayoutResId, switchDark);
	}

}

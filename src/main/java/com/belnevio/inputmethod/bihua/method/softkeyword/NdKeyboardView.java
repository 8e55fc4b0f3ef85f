/*
 * Chooses the keyboard layout for an input type from the current skin's resources, and turns a
 * long press on the cancel key into an options key event. selectKeyboard closes any open balloon
 * hint and reads the skin style from ndInput, falling back to style 0 when SkinMap has no entry
 * for it. It clears isTouch and isMovePick, and only the two English layouts turn them back on
 * from preferences, so NdInputBoard uses its plain touch path for every other layout.
 */
package com.belnevio.inputmethod.bihua.method.softkeyword;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.NdInputSettings;
import com.belnevio.inputmethod.bihua.SkinMap;
import com.belnevio.inputmethod.bihua.method.Keyboard;
import com.belnevio.inputmethod.bihua.method.NdInputBoard;

public class NdKeyboardView extends NdInputBoard {

	public NdKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NdKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Code passed to the action listener when the cancel key is long-pressed.
	 */
	static final int KEYCODE_OPTIONS = -100;
	int skinStyle=0;

	protected boolean onLongPress(Keyboard.Key popupKey) {
		int primaryCode = popupKey.codes[0];
		// Every other key keeps the base long-press behaviour.
		if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
			return true;
		} else {
			return super.onLongPress(popupKey);
		}
	}

	/**
	 * Runs from the NdInputBoard constructor before setInput, so the ndInput checks keep that
	 * first call from dereferencing null.
	 */
	public void selectKeyboard(int key, int switchDark) {
		if (ndInput != null && ndInput.balloonHint != null
				&& ndInput.balloonHint.isShowing())
			ndInput.balloonHint.dismiss();

		if (ndInput != null)
			skinStyle = ndInput.skinStyle;
		isTouch = false;
		isMovePick=false;
		Log.v("++++++++++style++++++", skinStyle + "");

		if (SkinMap.get(skinStyle) == null)
			skinStyle = 0;

		// Only the last decimal digit of key is matched, so values differing by a multiple of 10
		// pick the same layout.
		switch (key % 10) {
		case NdInput.BIHUA:
			setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
					SkinMap.get(skinStyle).bihua_id, switchDark));
			break;
		case NdInput.ENGLISH:
			// ndInput is dereferenced here without a null check, so English layouts can only be
			// chosen after setInput.
			if (!ndInput.isNumExist)
				setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
						SkinMap.get(skinStyle).englishx_id, switchDark));
			else 
				setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
						SkinMap.get(skinStyle).englishx_num_id,
						switchDark));
			
			// Both preferences default to true when unset.
			isTouch=PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getBoolean(NdInputSettings.MOVE_KEY, true);
			isMovePick=PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getBoolean(NdInputSettings.MOVE_PICK_KEY, true);
			break;
		case NdInput.DIGITAL:
			setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
					SkinMap.get(skinStyle).digital_id, switchDark));
			break;
		case NdInput.BIAOQING:
			setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
					SkinMap.get(skinStyle).biaoqing_id, switchDark));
			break;
		case NdInput.HTTP:
			setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
					SkinMap.get(skinStyle).http_id, switchDark));
			break;
		case NdInput.ENGLISH_X:
			if (!ndInput.isNumExist)
				setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
						SkinMap.get(skinStyle).english_id, switchDark));
			else
				setKeyboard(new NdKeyboard(SkinMap.get(skinStyle).context,
						SkinMap.get(skinStyle).english_num_id,
						switchDark));
			isTouch=PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getBoolean(NdInputSettings.MOVE_KEY, true);
			isMovePick=PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getBoolean(NdInputSettings.MOVE_PICK_KEY, true);
			break;
		default:
			break;
		}
		// Runs after every switch, including unmatched keys.
		setPreviewEnabled(false);
	}
}

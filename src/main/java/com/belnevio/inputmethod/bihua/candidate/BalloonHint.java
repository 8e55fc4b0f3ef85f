package com.belnevio.inputmethod.bihua.candidate;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.method.Keyboard;

/**
 * The balloon over a pressed English key: the input type fills its cells and highlights the one
 * under the finger.
 */
public class BalloonHint extends PopupWindow {
	/** Setting fixed_key: the balloon stays a while after the key is released. */
	public static boolean fixed_key = false;

	/**
	 * setInputService must run before any of the methods below, since each of them reads
	 * service.inputType.
	 */
	private NdInput service;

	public BalloonHint(View content, int width, int height) {
		super(content, width, height);
	}

	public void setInputService(NdInput service) {
		this.service = service;
	}

	/** Fills the cells for key and, when the key has a balloon, shows it over the key. */
	public void showAtLocation(View parent, int gravity, Keyboard.Key key, MotionEvent me) {
		// Only a positive result from setBalloonHint shows the balloon; the cells are filled by
		// the same call either way.
		if (service.inputType.setBalloonHint(key, me, getContentView()) > 0) {
			int[] location = new int[2];
			parent.getLocationInWindow(location);
			// Centres the balloon over the key with its bottom edge on the key's top. For example,
			// with a view at x 0, a key at x 100 that is 60 wide and a balloon 200 wide, x is 100
			// + 30 - 100 = 30.
			showAtLocation(parent, gravity, location[0] + key.x + key.width / 2 - getWidth() / 2,
					location[1] + key.y - getHeight());
		}
	}

	/** Highlights the cell under the finger. */
	public void setLevel(Keyboard.Key key, MotionEvent me) {
		service.inputType.setBalloonHint(key, me, getContentView());
	}

	/** Takes the start point of a swipe, with no balloon. */
	public void setLevelWithoutPopup(MotionEvent me) {
		service.inputType.setActionDown(me);
	}
}

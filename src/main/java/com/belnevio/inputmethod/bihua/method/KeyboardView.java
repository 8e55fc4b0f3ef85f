/*
 * Sizes itself to its Keyboard, draws each key as a filled rectangle with its icon or label, and
 * hit-tests touches against the key rectangles. On ACTION_DOWN it records the key and code under
 * the finger, captures the listener and posts a long-press check. Every down, move and up,
 * carrying that key's code or -1 when no key is hit, also goes to the inherited ndInput's input
 * type, even when no key is hit. ACTION_UP cancels the long press, calls the captured listener's
 * onRelease with the code recorded at the press, and clears the press. Every touch redraws, so the
 * highlight follows pressedKey.
 */
package com.belnevio.inputmethod.bihua.method;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belnevio.inputmethod.bihua.NdInputView;

/**
 * Draws a Keyboard and hands its touches on: each press and release to the listener, and every
 * touch, with the code of the key under the finger (-1 for none), to the input type in use, whose
 * onTouchEvent types the keys.
 */
public abstract class KeyboardView extends NdInputView {

	public interface OnKeyboardActionListener {
		void onPress(int primaryCode);

		void onRelease(int primaryCode);

		void onKey(int primaryCode, int[] keyCodes);

		void onText(CharSequence text);

		void swipeLeft();

		void swipeRight();

		void swipeDown();

		void swipeUp();
	}

	private Keyboard keyboard;
	private OnKeyboardActionListener listener;
	/** The listener that got the press, which gets its release. */
	private OnKeyboardActionListener pressListener;
	/**
	 * The key hit at ACTION_DOWN, drawn highlighted. It is null when the press hit no key, after
	 * ACTION_UP and after setKeyboard.
	 */
	private Keyboard.Key pressedKey;
	/**
	 * The code recorded at the press, which onRelease gets even when the finger is lifted over
	 * another key or off the keys.
	 */
	private int pressedCode;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler();
	/**
	 * Posted on each down that lands on a key. It is removed again on up, on a move off the
	 * pressed key and by the next down, so it only fires while that press is still held.
	 */
	private final Runnable longPress = new Runnable() {
		public void run() {
			if (pressedKey != null) {
				onLongPress(pressedKey);
			}
		}
	};

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
		pressedKey = null;
		requestLayout();
		invalidate();
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	@Override
	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		this.listener = listener;
	}

	public OnKeyboardActionListener getOnKeyboardActionListener() {
		return listener;
	}

	/** This view shows no key preview; kept for the callers that turn it off. */
	public void setPreviewEnabled(boolean previewEnabled) {
	}

	/** Called once when a key is held past the long-press timeout; true when it was handled. */
	protected boolean onLongPress(Keyboard.Key popupKey) {
		return false;
	}

	/**
	 * Keys are tried in getKeys order, and the first whose half-open rectangle holds the point
	 * wins. A point in a gap between keys gives null.
	 */
	private Keyboard.Key keyAt(float x, float y) {
		for (Keyboard.Key key : keyboard.getKeys()) {
			if (key.x <= x && x < key.x + key.width && key.y <= y && y < key.y + key.height) {
				return key;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (keyboard == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Once a keyboard is set, the measure specs are ignored and the view takes the
			// keyboard's own minimum width and height.
			setMeasuredDimension(keyboard.getMinWidth(), keyboard.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (keyboard == null) {
			return;
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (Keyboard.Key key : keyboard.getKeys()) {
			// The text size starts at a third of the key height, for example 30 px on a 90 px key,
			// and is set again for each key because the label step below may shrink it.
			paint.setTextSize(key.height / 3f);
			paint.setColor(key == pressedKey ? Color.rgb(0x33, 0x99, 0xcc) : Color.DKGRAY);
			// The one-pixel inset on each side leaves a 2 px gap between neighbouring keys.
			canvas.drawRect(key.x + 1, key.y + 1, key.x + key.width - 1, key.y + key.height - 1, paint);
			if (key.icon != null) {
				Drawable icon = key.icon;
				int left = key.x + (key.width - icon.getIntrinsicWidth()) / 2;
				int top = key.y + (key.height - icon.getIntrinsicHeight()) / 2;
				icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
				icon.draw(canvas);
			} else if (key.label != null) {
				String label = key.label.toString();
				float width = paint.measureText(label);
				// A label wider than the key less 4 px is scaled down to fit. For example, on a
				// 100 px key a label measuring 120 px has its size multiplied by 96/120 = 0.8.
				if (width > key.width - 4) {
					paint.setTextSize(paint.getTextSize() * (key.width - 4) / width);
				}
				paint.setColor(Color.WHITE);
				canvas.drawText(label, key.x + key.width / 2f,
						key.y + (key.height + paint.getTextSize()) / 2f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (keyboard == null) {
			return true;
		}
		Keyboard.Key key = keyAt(me.getX(), me.getY());
		// Only the first code of a key is used. -1 marks a touch that hit no key.
		int code = key == null ? -1 : key.codes[0];
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedKey = key;
			pressedCode = code;
			// The listener is captured at the press, so the release goes to the same listener even
			// if setOnKeyboardActionListener is called mid-press.
			pressListener = listener;
			handler.removeCallbacks(longPress);
			if (key != null) {
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			if (pressListener != null) {
				pressListener.onPress(code);
			}
			ndInput.inputType.onTouchEvent(code, me);
			break;
		case MotionEvent.ACTION_MOVE:
			// Leaving the pressed key cancels the long press for good. It is not posted again if
			// the finger comes back.
			if (key != pressedKey) {
				handler.removeCallbacks(longPress);
			}
			ndInput.inputType.onTouchEvent(code, me);
			break;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPress);
			// The input type sees the up event before the listener's onRelease runs.
			ndInput.inputType.onTouchEvent(code, me);
			if (pressListener != null) {
				pressListener.onRelease(pressedCode);
			}
			pressedKey = null;
			pressListener = null;
			break;
		}
		invalidate();
		return true;
	}
}

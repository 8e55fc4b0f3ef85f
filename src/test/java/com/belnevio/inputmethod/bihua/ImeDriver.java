/*
 * Plays the framework's part for NdInput under Robolectric. It builds the service, starts input on
 * a new EditText through that field's own input connection, and marks input as requested. It then
 * creates the candidates and input views and lays both out at the screen's width. Touch helpers
 * dispatch synthetic MotionEvents to the keyboard or to a given row, then run the main looper's
 * due tasks, so work posted during a touch is done before the next step. Private fields of the IME
 * and of CandidateView are read by reflection so tests can assert on candidates, the hint and
 * visibility.
 */
package com.belnevio.inputmethod.bihua;

import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.belnevio.inputmethod.bihua.method.KeyboardView;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the framework's part for NdInput under Robolectric: starts input on an EditText, creates
 * and lays out the IME's views, and touches them as a user would.
 */
public class ImeDriver {
	public final NdInput ime;
	public final EditText field;
	private final EditorInfo info = new EditorInfo();

	public ImeDriver() {
		ime = Robolectric.buildService(NdInput.class).create().get();
		field = new EditText(ime.getApplicationContext());
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(
				field.onCreateInputConnection(info), info);
		// as the framework's showSoftInput would
		ReflectionHelpers.setField(ime, "mShowInputRequested", true);
		ime.setCandidatesView(ime.onCreateCandidatesView());
		ime.setInputView(ime.onCreateInputView());
		// The candidates bar needs a real width, because CandidateView pages its items against
		// getWidth.
		layOut(ime.candidatesContainer);
		startInputView();
	}

	public void startInputView() {
		// Called again after a preference changes, so the IME starts its input view anew with the
		// same EditorInfo, and the possibly changed keyboard is laid out again.
		ime.onStartInputView(info, false);
		layOut(ime.mInputView);
	}

	/** Finishes the input view and the input, as when the field loses focus. */
	public void finish() {
		ime.onFinishInputView(true);
		ime.onFinishInput();
	}

	/**
	 * Uses the exact screen width and an unspecified height. A KeyboardView with a keyboard then
	 * takes its keyboard's own height.
	 */
	public static void layOut(View view) {
		int width = view.getResources().getDisplayMetrics().widthPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	public KeyboardView keyboard() {
		return (KeyboardView) ime.mInputView;
	}

	/**
	 * Returns the first key of the keyboard shown whose first code matches. If none matches it
	 * throws AssertionError, so the test fails with the code in the message.
	 */
	public Keyboard.Key key(int code) {
		for (Keyboard.Key key : keyboard().getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		throw new AssertionError("no key " + code + " on the keyboard shown");
	}

	public float[] centre(int code) {
		Keyboard.Key key = key(code);
		return new float[] { key.x + key.width / 2f, key.y + key.height / 2f };
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the meta state is 0.
		MotionEvent me = MotionEvent.obtain(now, now, action, x, y, 0);
		// dispatchTouchEvent rather than onTouchEvent, so the event takes the same route a real
		// touch would.
		view.dispatchTouchEvent(me);
		me.recycle();
		// Runs only the tasks already due. Delayed tasks such as the long-press check stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void touch(int action, float x, float y) {
		touch(keyboard(), action, x, y);
	}

	/** Presses the centre of a key, moves by (dx, dy) and releases there. */
	public void swipe(int code, float dx, float dy) {
		float[] c = centre(code);
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0] + dx, c[1] + dy);
		touch(MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy);
	}

	public void tap(int code) {
		float[] c = centre(code);
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
	}

	/** Taps item i of a row of short items (each 46 px wide, as NdInput measures the hint). */
	public static void tapItem(View row, int i) {
		// Item i of 46 px items spans 46*i to 46*i+46, so 46*i+23 is its centre. For i = 2, x =
		// 115 falls inside 92 to 138.
		touch(row, MotionEvent.ACTION_DOWN, 46 * i + 23, 10);
		touch(row, MotionEvent.ACTION_UP, 46 * i + 23, 10);
	}

	public View candidateView() {
		// Laid out again before each read, so candidates set since the last layout are paged
		// against the real width.
		layOut(ime.candidatesContainer);
		return ime.candidatesContainer.findViewById(R.id.candidate);
	}

	public View hintView() {
		layOut(ime.hintView);
		return ime.hintView;
	}

	public boolean candidatesShown() {
		return (Integer) ReflectionHelpers.getField(ime, "mCandidatesVisibility") == View.VISIBLE;
	}

	public List<String> candidates() {
		// This is the CandidateView's own copy of the list it was given.
		return ReflectionHelpers.getField(candidateView(), "suggestions");
	}

	public List<String> hint() {
		return ReflectionHelpers.getField(ime.hintView, "suggestions");
	}

	public String text() {
		return field.getText().toString();
	}

	/**
	 * A one-line summary of the input type, the hint when the balloon shows, the candidates when
	 * they are visible, and the field's text. ImeHost prints it after each key.
	 */
	public String state() {
		return "type " + ime.inputType.getClass().getSimpleName()
				+ (ime.balloon.isShowing() ? " | hint " + hint() : "")
				+ (candidatesShown() ? " | candidates " + candidates() : "")
				+ " | text \"" + text() + "\"";
	}
}

/*
 * Turns a nine-key pad into English text input: each digit key carries several letters, a symbol
 * and its digit, and the character entered depends on the direction the finger slides from where
 * it pressed. loadData fills the shared static tables once, and onTouchEvent routes each press to
 * deletion, hiding, enter or onKey, which fills the candidate bar with the key's digit and
 * letters. While a finger moves, setBalloonHint labels a five-cell popup and balloonHintShow
 * highlights the cell the slide points at. setPhase(Key, MotionEvent) then commits the text that
 * getText picks with the same direction rules. The static isBig flag, flipped by changeIcon,
 * selects the lower- or upper-case entry of each letter pair.
 */
package com.belnevio.inputmethod.bihua.algorithm;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.NdInputType;
import com.belnevio.inputmethod.bihua.R;
import com.belnevio.inputmethod.bihua.method.Keyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Touch state (start point, pressed key, hysteresis margin) belongs to each instance, but the key
 * tables and the case flag are static, so every instance shares them and shares loadData's
 * one-time fill.
 */
public class English extends NdInputType {

	private static final String TAG = "English";

	/**
	 * Vertical slide threshold: an up or down choice needs the slide to pass height plus the
	 * current cache margin, e.g. 15 + 3 = 18 from the start point.
	 */
	public static final int height = 15;

	/**
	 * Horizontal slide threshold, used like height: a right or left choice needs 30 + 3 = 33 from
	 * the start point; keys 4 and 7 use width / 6 for their left side, which integer division
	 * makes 5.
	 */
	public static final int width = 30;

	public static final int minwidth = 5;

	/**
	 * Maps a key code to its entries. For keys 2 to 9, letters come in lower/upper pairs at
	 * even/odd indices (0/1, 2/3, ...) and the digit is last. Keys 2 to 6 and 8 have three pairs,
	 * a symbol at index 6 (empty for 8) and the digit at 7, while keys 7 and 9 have four pairs and
	 * the digit at 8. Keys 1 and 11 hold plain symbol lists instead.
	 */
	public static Map<Integer, List<String>> keyValue = new HashMap<Integer, List<String>>();

	/**
	 * Web and mail fragments offered in the candidate bar for KEY_BLANK, after the leading "0".
	 */
	public static List<String> list_http = new ArrayList<String>();

	private static boolean isBig = false; // 全局变量,用来判断大小写键盘的状态

	/**
	 * Last fractional phase given to getText(int, float); it is static, so all instances share it.
	 */
	static float tempPhase = 0;

	/**
	 * Size of the hysteresis margin that cache swings between, as +3 or -3.
	 */
	static int cache_lenght = 3;

	/**
	 * Candidate strings last sent to the candidate bar; commit takes its first entry.
	 */
	List<String> suggestions = new Vector<String>();

	int tempKey = 0;

	/**
	 * Key code of the most recent press; onTouchEvent compares it with the key of a move event so
	 * that only the held delete key repeats.
	 */
	int pressedKey = 0;

	private StringBuffer tempKeys = new StringBuffer();

	/**
	 * Text chosen by the last getText(Key, MotionEvent) call.
	 */
	String keyLook = "";

	/**
	 * Finger position at ACTION_DOWN; every direction test measures the slide from here, so it
	 * must be set before any move is classified.
	 */
	float startX = 0;

	float startY = 0;

	/**
	 * Hysteresis margin added to each threshold. It is +3 while the center cell is chosen, so
	 * leaving the center needs 33 horizontally. It is -3 once a side is chosen, so that side holds
	 * until the slide falls back under 27. balloonHintShow and getText(Key, MotionEvent) both read
	 * and rewrite it.
	 */
	int cache = cache_lenght;

	/**
	 * One-element code array passed to onKey for the presses that onTouchEvent forwards.
	 */
	private int[] keycodes = new int[1];

	/**
	 * Uptime in milliseconds of the press or of the last repeated deletion, used to space repeats
	 * 500 ms apart.
	 */
	long lastDeleteTime = 0;

	/**
	 * Hides the candidate bar as soon as any key goes down; onKey may show it again afterwards.
	 */
	@Override
	public void onPress(int primaryCode) {
		Log.i(TAG, "onPress(" + primaryCode + ")");
		inputMethodService.setCandidatesViewShown(false);
	}

	/**
	 * Only KEY_SWITCH acts on release. It leaves English for NdInput.DIGITAL when the service
	 * reports that layout exists, otherwise for NdInput.BIHUA, and hides the candidate bar first
	 * in both cases.
	 */
	@Override
	public void onRelease(int primaryCode) {
		Log.i(TAG, "onRelease(" + primaryCode + ")");
		switch (primaryCode) {
		case KEY_SWITCH: // 模式切换键
			if (inputMethodService.isNumExist) {
				inputMethodService.setCandidatesViewShown(false);
				inputMethodService.setAlgorithm(NdInput.DIGITAL, 1);
			} else {
				inputMethodService.setCandidatesViewShown(false);
				inputMethodService.setAlgorithm(NdInput.BIHUA, 1);
			}
			break;
		}
	}

	/**
	 * Handles a key code in three stages. Code 0, KEY_HIDDEN and KEY_ENTER get their own action,
	 * any code without a keyValue entry other than KEY_BLANK stops there, and the rest refill the
	 * candidate bar. No candidates are shown while the input view reports a touch in progress.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {

		super.onKey(primaryCode, keyCodes);

		switch (primaryCode) {
		case 0:
			changeIcon();
			break;

		// Returns at once, so hiding never reaches the candidate bar.
		case KEY_HIDDEN:
			inputMethodService.canInput = false;
			hiddenKeyword();
			return;

		case KEY_ENTER:
			inputMethodService.commitText("\n");
			break;
		default:
			break;
		}
		// Codes that loadData did not fill, such as 0, end here unless they equal KEY_BLANK.
		if (!keyValue.containsKey(primaryCode) && KEY_BLANK != primaryCode) {
			return;
		}

		if (inputMethodService.mInputView.isTouch) {
			return;
		}
		inputMethodService.setCandidatesViewShown(true);
		suggestions.clear();
		// KEY_BLANK lists "0" followed by every web fragment.
		if (primaryCode == KEY_BLANK) { // 特殊键处理
			suggestions.add("0");
			suggestions.addAll(list_http);
		} else {
			// For a letter key the digit comes first, then one entry per pair in the current case.
			// For key 2 (size 8) the loop stops below index 7, so lower case gives a, b, c, @ from
			// indices 0, 2, 4, 6 and upper case gives A, B, C from 1, 3, 5. For key 7 (size 9) the
			// limit is 8, giving p, q, r, s or P, Q, R, S.
			if (primaryCode != 1) {
				suggestions
						.add(keyValue.get(primaryCode).get(
								keyValue.get(primaryCode).size() - 1));
				if (isBig) {
					for (int i = 1; i < keyValue.get(primaryCode).size() - 1; i += 2)
						suggestions.add(keyValue.get(primaryCode).get(i)); // 在大写模式下提示字母
				} else {
					for (int i = 0; i < keyValue.get(primaryCode).size() - 1; i += 2)
						suggestions.add(keyValue.get(primaryCode).get(i)); // 在小写模式下显示提示的小写字母和符号
				}
			} else {
				// Key 1 lists "1" and then its whole symbol list, with no case split.
				suggestions.add("1");
				suggestions.addAll(keyValue.get(primaryCode));
			}
		}
		inputMethodService.candidatesContainer.setSuggestions(suggestions);
		inputMethodService.candidatesContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips isBig and shows the matching layout, ENGLISH for lower case and ENGLISH_X for upper,
	 * so the flag and the visible keyboard change together. The candidate bar is hidden because
	 * its letters were built for the old case.
	 */
	public void changeIcon() {
		if (isBig) {
			inputMethodService.mInputView.selectKeyboard(NdInput.ENGLISH, 0);
			isBig = false;
		} else {
			inputMethodService.mInputView.selectKeyboard(NdInput.ENGLISH_X, 0);
			isBig = true;
		}
		inputMethodService.setCandidatesViewShown(false);
	}

	/**
	 * Resets to lower case on every call but fills the static tables only once. The isEmpty check
	 * keeps repeated calls from appending list_http again, since that list is filled only together
	 * with keyValue.
	 */
	@Override
	public void loadData() {
		isBig = false;
		if (!keyValue.isEmpty()) {
			return;
		}

		// 所有的候选符号都要注意！！！！！！！！！！！！！！！！
		// 特殊候选，紧跟在着键按下之后的那个键，其实就是提示
		List<String> list1 = new ArrayList<String>();
		list1.add(","); // 第一个要提示的符号
		list1.add("."); // 第二个要提示的符号
		list1.add(":"); // 第三个要提示的符号
		list1.add("!"); // 第四个要提示的符号
		list1.add("?"); // 第五个要提示的符号
		list1.add(";"); // 第六个要提示的符号
		list1.add("\""); // 第七个要提示的符号
		list1.add("'"); // 第八个要提示的符号
		list1.add("#"); // 第九个要提示的符号
		list1.add("$"); // 第十个要提示的符号
		list1.add("%"); // 第十一个要提示的符号
		list1.add("*"); // 第12个要提示的符号
		list1.add("_"); // 第十三个要提示的符号
		keyValue.put(1, list1); // 特殊键盘处理

		// 1键下滑时显示的符号
		List<String> list11 = new ArrayList<String>();
		// Key 11 holds the symbols of key 1 from "!" on; getText puts them in the candidate bar
		// when key 1 is slid downward.
		list11.add("!"); // 第四个要提示的符号
		list11.add("?"); // 第五个要提示的符号
		list11.add(";"); // 第六个要提示的符号
		list11.add("\""); // 第七个要提示的符号
		list11.add("'"); // 第八个要提示的符号
		list11.add("#"); // 第九个要提示的符号
		list11.add("$"); // 第十个要提示的符号
		list11.add("%"); // 第十一个要提示的符号
		list11.add("*"); // 第12个要提示的符号
		list11.add("_"); // 第十三个要提示的符号

		keyValue.put(11, list11); // 特殊键盘处理

		// ------------------------------------------------------------------------------------------
		List<String> list2 = new ArrayList<String>();
		// Indices 0 to 5 are the letter pairs, 6 is the symbol reached by sliding down, and 7 is
		// the digit reached by sliding up.
		list2.add("a");
		list2.add("A");
		list2.add("b");
		list2.add("B");
		list2.add("c");
		list2.add("C");
		list2.add("@");
		list2.add("2");
		keyValue.put(2, list2);

		// ------------------------------------------------------------------------------------------
		List<String> list3 = new ArrayList<String>();
		list3.add("d");
		list3.add("D");
		list3.add("e");
		list3.add("E");
		list3.add("f");
		list3.add("F");
		list3.add("/");
		list3.add("3");
		keyValue.put(3, list3);

		// ------------------------------------------------------------------------------------------
		List<String> list4 = new ArrayList<String>();
		list4.add("g");
		list4.add("G");
		list4.add("h");
		list4.add("H");
		list4.add("i");
		list4.add("I");
		list4.add("(");
		list4.add("4");
		keyValue.put(4, list4);

		// ------------------------------------------------------------------------------------------
		List<String> list5 = new ArrayList<String>();
		list5.add("j");
		list5.add("J");
		list5.add("k");
		list5.add("K");
		list5.add("l");
		list5.add("L");
		list5.add("-");
		list5.add("5");
		keyValue.put(5, list5);

		// ------------------------------------------------------------------------------------------
		List<String> list6 = new ArrayList<String>();
		list6.add("m");
		list6.add("M");
		list6.add("n");
		list6.add("N");
		list6.add("o");
		list6.add("O");
		list6.add(")");
		list6.add("6");
		keyValue.put(6, list6);

		// ------------------------------------------------------------------------------------------
		List<String> list7 = new ArrayList<String>();
		// Four letter pairs fill indices 0 to 7, so the digit sits at 8 and sliding down gives the
		// fourth letter instead of a symbol.
		list7.add("p");
		list7.add("P");
		list7.add("q");
		list7.add("Q");
		list7.add("r");
		list7.add("R");
		list7.add("s");
		list7.add("S");
		list7.add("7");
		keyValue.put(7, list7);

		// ------------------------------------------------------------------------------------------
		List<String> list8 = new ArrayList<String>();
		list8.add("t");
		list8.add("T");
		list8.add("u");
		list8.add("U");
		list8.add("v");
		list8.add("V");
		// The slide hint shows a space cell here and getText returns a space for a downward slide,
		// so this empty entry only surfaces in the lower-case candidate bar.
		list8.add("");
		list8.add("8");
		keyValue.put(8, list8);

		// ------------------------------------------------------------------------------------------
		List<String> list9 = new ArrayList<String>();
		list9.add("w");
		list9.add("W");
		list9.add("x");
		list9.add("X");
		list9.add("y");
		list9.add("Y");
		list9.add("z");
		list9.add("Z");
		list9.add("9");
		keyValue.put(9, list9);

		// Filled only in the same one-time pass as keyValue.
		list_http.add("http://");
		list_http.add("www.");
		list_http.add("bbs.");
		list_http.add(".com");
		list_http.add(".cn");
		list_http.add(".net");
		list_http.add("@htmail.com");
		list_http.add("@gmail.com");
		list_http.add("@man.com");
		list_http.add("wap.");
		list_http.add("blog.");
		list_http.add("@163.com");
		list_http.add("@yahoo.com");
		list_http.add("@sina.com");
		list_http.add("@qq.com");
	}

	/**
	 * Removes one character before the cursor and nothing after it.
	 */
	@Override
	public void delete() {
		inputMethodService.getCurrentInputConnection()
				.deleteSurroundingText(1, 0);
	}

	@Override
	public void clear() {

	}

	/**
	 * Commits the first candidate: after onKey this is the key's digit, "0" for KEY_BLANK or "1"
	 * for key 1, and after a downward slide on key 1 it is "!". Does nothing when the list is
	 * empty.
	 */
	public void commit() {
		if (suggestions.size() > 0) {
			inputMethodService.commitText(suggestions.get(0));
		}
	}

	public void display() {

	}

	public void filter() {

	}

	@Override
	public void selectItem(String text) {

	}

	@Override
	public void setPhase(int key, float phase, int firstKey) {

	}

	/**
	 * Commits a letter chosen by pair number: phase 0 picks index 0 or 1, phase 1 picks 2 or 3,
	 * and so on, lower or upper case by isBig. A key with no entry commits nothing, and phase * 2
	 * + 1 must stay inside the list.
	 */
	public void setPhase(int key, int phase) {
		pressedKey = key;
		if (keyValue.containsKey(pressedKey)) {
			if (isBig)
				inputMethodService.commitText(keyValue.get(key).get(
						phase * 2 + 1));
			else
				inputMethodService
						.commitText(keyValue.get(key).get(phase * 2));
		}
	}

	/**
	 * Commits the text as given, including an empty string returned by getText.
	 */
	public void setPhase(String text) {
		inputMethodService.commitText(text);
	}

	/**
	 * Maps a fraction of the key to a letter pair. The pair number is (int)(phase * size / 2), and
	 * the index is twice that, plus one in upper case. For key 2 (size 8), phase 0.5 gives pair 2,
	 * "c" or "C", and phase 0.9 gives pair 3, index 6 "@" or 7 "2". Phase 1.0 would give index 8,
	 * past the end. Returns "" for a key with no entry.
	 */
	public String getText(int key, float phase) {
		pressedKey = key;
		String text = "";
		tempPhase = phase;
		if (keyValue.containsKey(pressedKey)) {
			if (isBig)
				text = keyValue.get(pressedKey).get(
						(int) (tempPhase * keyValue.get(key).size() / 2) * 2 + 1);
			else
				text = keyValue.get(pressedKey).get(
						(int) (tempPhase * keyValue.get(key).size() / 2) * 2);
		}
		return text;
	}

	/**
	 * Integer form of the same lookup: the index is phase * 2, plus one in upper case, so for key
	 * 9 phase 3 gives "z" or "Z". It also records the key in pressedKey.
	 */
	public String getText(int key, int phase) {
		pressedKey = key;
		String text = "";
		if (keyValue.containsKey(pressedKey)) {
			if (isBig)
				text = keyValue.get(pressedKey).get(phase * 2 + 1);
			else
				text = keyValue.get(pressedKey).get(phase * 2);
		}
		return text;
	}

	@Override
	public void close() {

	}

	/**
	 * Fills the five popup cells for the key under the finger, then highlights the current
	 * direction through balloonHintShow. The cells sit by direction: b0 up, b1 left, b2 center, b3
	 * right, b4 down. Keys outside 1 to 9 and 13 return 0 without touching the view. Lower-case
	 * letter keys other than 8 return 3, and every other filled popup returns 4.
	 */
	@Override
	public int setBalloonHint(Keyboard.Key key, MotionEvent me, View popupView) {

		int d = key.codes[0];
		if (d < 1 || d > 13) {
			return 0;
		} else {
			if (d > 9 && d < 13) {
				return 0;
			}
		}
		((TextView) popupView.findViewById(R.id.b0))
				.setBackgroundResource(R.drawable.btn_default_small_normal);
		((TextView) popupView.findViewById(R.id.b1))
				.setBackgroundResource(R.drawable.btn_default_small_normal);
		((TextView) popupView.findViewById(R.id.b2))
				.setBackgroundResource(R.drawable.btn_default_small_normal);
		((TextView) popupView.findViewById(R.id.b3))
				.setBackgroundResource(R.drawable.btn_default_small_normal);
		((TextView) popupView.findViewById(R.id.b4))
				.setBackgroundResource(R.drawable.btn_default_small_normal);
		// The background resets just above clear highlights left by an earlier key or direction.
		// KEY_BLANK then shows only "0" above and "http" in the center, hiding the other three
		// cells.
		if (d == KEY_BLANK) {
			((TextView) popupView.findViewById(R.id.b0)).setText("0");
			((TextView) popupView.findViewById(R.id.b2)).setText("http");
			((TextView) popupView.findViewById(R.id.b1))
					.setVisibility(View.GONE);
			((TextView) popupView.findViewById(R.id.b3))
					.setVisibility(View.GONE);
			((TextView) popupView.findViewById(R.id.b4))
					.setVisibility(View.GONE);
			balloonHintShow(key, me, popupView);
			return 4;
		}

		((TextView) popupView.findViewById(R.id.b1))
				.setVisibility(View.VISIBLE);
		((TextView) popupView.findViewById(R.id.b3))
				.setVisibility(View.VISIBLE);
		((TextView) popupView.findViewById(R.id.b4))
				.setVisibility(View.VISIBLE);
		// Cells hidden for KEY_BLANK must be made visible again before any other key fills them.
		// Key 1 shows fixed labels that match what getText returns for each direction, with the
		// bottom cell standing for the slide that opens the key 11 symbols.
		if (d == 1) {
			((TextView) popupView.findViewById(R.id.b0)).setText("1");
			((TextView) popupView.findViewById(R.id.b2)).setText(".");
			((TextView) popupView.findViewById(R.id.b1)).setText(",");
			((TextView) popupView.findViewById(R.id.b3)).setText(":");
			((TextView) popupView.findViewById(R.id.b4)).setText("符");
			balloonHintShow(key, me, popupView);
			return 4;
		}
		// Upper case reads the odd indices 1, 3, 5 for left, center and right, the digit at 7 for
		// the top and the symbol at 6 for the bottom; for key 2 this gives A, B, C, "2" and "@".
		// Keys 7 and 9 then move the fourth capital from index 7 to the bottom cell and the digit
		// at 8 to the top.
		if (isBig) {
			// Key 8 shows a blank space cell below, with its own background, instead of its empty
			// index 6.
			if (d == 8) {
				((TextView) popupView.findViewById(R.id.b1)).setText(keyValue
						.get(d).get(1));
				((TextView) popupView.findViewById(R.id.b2)).setText(keyValue
						.get(d).get(3));
				((TextView) popupView.findViewById(R.id.b3)).setText(keyValue
						.get(d).get(5));
				((TextView) popupView.findViewById(R.id.b0)).setText(keyValue
						.get(d).get(7));
				((TextView) popupView.findViewById(R.id.b4)).setText(" ");
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(R.drawable.btn_konege_default_normal);
				balloonHintShow(key, me, popupView);
				return 4;
			}

			((TextView) popupView.findViewById(R.id.b1)).setText(keyValue.get(
					d).get(1));
			((TextView) popupView.findViewById(R.id.b2)).setText(keyValue.get(
					d).get(3));
			((TextView) popupView.findViewById(R.id.b3)).setText(keyValue.get(
					d).get(5));
			((TextView) popupView.findViewById(R.id.b0)).setText(keyValue.get(
					d).get(7));
			((TextView) popupView.findViewById(R.id.b4)).setText(keyValue.get(
					d).get(6));
			// 需要对7和9特殊处理
			if (key.codes[0] == 7 || key.codes[0] == 9) {
				((TextView) popupView.findViewById(R.id.b4)).setText(keyValue
						.get(d).get(7));
				((TextView) popupView.findViewById(R.id.b0)).setText(keyValue
						.get(d).get(8));
			}
			balloonHintShow(key, me, popupView);
			return 4;
		} else {
			// Lower case uses the even indices 0, 2, 4 in the same way, and key 8 again gets the
			// space cell below.
			if (d == 8) {
				((TextView) popupView.findViewById(R.id.b1)).setText(keyValue
						.get(d).get(0));
				((TextView) popupView.findViewById(R.id.b2)).setText(keyValue
						.get(d).get(2));
				((TextView) popupView.findViewById(R.id.b3)).setText(keyValue
						.get(d).get(4));
				((TextView) popupView.findViewById(R.id.b0)).setText(keyValue
						.get(d).get(7));
				((TextView) popupView.findViewById(R.id.b4)).setText(" ");
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(R.drawable.btn_konege_default_normal);
				balloonHintShow(key, me, popupView);
				return 4;
			}

			((TextView) popupView.findViewById(R.id.b4)).setText(keyValue.get(
					d).get(6));
			((TextView) popupView.findViewById(R.id.b1)).setText(keyValue.get(
					d).get(0));
			((TextView) popupView.findViewById(R.id.b2)).setText(keyValue.get(
					d).get(2));
			((TextView) popupView.findViewById(R.id.b3)).setText(keyValue.get(
					d).get(4));
			((TextView) popupView.findViewById(R.id.b0)).setText(keyValue.get(
					d).get(7));

			// For keys 7 and 9 the bottom cell already holds the fourth lower-case letter from
			// index 6, so only the top cell moves to the digit at 8.
			if (key.codes[0] == 7 || key.codes[0] == 9) {
				((TextView) popupView.findViewById(R.id.b0)).setText(keyValue
						.get(d).get(8));
			}

			balloonHintShow(key, me, popupView);
			return 3;
		}

	}

	/**
	 * Records the press point that all later direction tests measure from; other actions are
	 * ignored.
	 */
	@Override
	public void setActionDown(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			startX = me.getX();
			startY = me.getY();
		}
	}

	/**
	 * Highlights the popup cell the slide points at and updates cache. A vertical cell needs a
	 * vertical distance beyond height plus or minus cache and also |dy| > |dx|; a side cell needs
	 * only the horizontal distance. The order of the tests differs per key and settles overlaps.
	 * With dx 40 and dy 50, keys 2 and 5 light the right cell because right is tested first, while
	 * key 4 lights the bottom cell.
	 */
	public void balloonHintShow(Keyboard.Key key, MotionEvent me,
			View popupView) {
		// On the first event of a press this sets the start point, so that event measures zero
		// distance and lands on the center cell.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			startX = me.getX();
			startY = me.getY();
		}
		switch (key.codes[0]) {
		case 1: // 对1特殊处理

			// Key 1 tests up first. With cache 3, a slide of dx 10, dy -20 passes -18 with |dy| >
			// |dx|, so the top cell lights and cache drops to -3. The cell stays lit while dy
			// remains below -12.
			if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() > startX + width + cache) {
				((TextView) popupView.findViewById(R.id.b3))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				((TextView) popupView.findViewById(R.id.b1))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				// Returning to the center restores the wider margin, so a new side choice again
				// needs 33 horizontally or 18 vertically.
				cache = cache_lenght;
			}

			break;

		case 2:
		case 5:

			if (me.getX() > startX + width + cache) {
				((TextView) popupView.findViewById(R.id.b3))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				((TextView) popupView.findViewById(R.id.b1))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = cache_lenght;
			}

			break;
		case 3:
		case 6:

			if (me.getX() > startX + width + cache) {
				((TextView) popupView.findViewById(R.id.b3))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				((TextView) popupView.findViewById(R.id.b1))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = cache_lenght;
			}
			break;
		// Key 4 checks vertical directions first and uses width / 6 on the left. The left cell
		// lights once dx < -8 (5 + 3) and holds until dx rises above -2.
		case 4:
			if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() > startX + width + cache) {
				((TextView) popupView.findViewById(R.id.b3))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width / 6 - cache) {
				((TextView) popupView.findViewById(R.id.b1))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = cache_lenght;
			}
			break;
		// Key 7 follows the same order and the same narrow left threshold as key 4.
		case 7:
			if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() > startX + width + cache) {
				((TextView) popupView.findViewById(R.id.b3))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width / 6 - cache) {
				((TextView) popupView.findViewById(R.id.b1))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = cache_lenght;
			}
			break;
		// Key 8's bottom cell is the space cell, so it gets the matching selected background
		// rather than the small one.
		case 8:

			if (me.getX() > startX + width + cache) {
				((TextView) popupView.findViewById(R.id.b3))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(R.drawable.btn_konege_default_selected);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				((TextView) popupView.findViewById(R.id.b1))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = cache_lenght;
			}
			break;
		case 9:

			if (me.getX() > startX + width + cache) {
				((TextView) popupView.findViewById(R.id.b3))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b4))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				((TextView) popupView.findViewById(R.id.b1))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = cache_lenght;
			}

			break;
		// KEY_BLANK has only two outcomes: up, with no test against horizontal movement, or
		// center.
		case KEY_BLANK:
			if (me.getY() < startY - height - cache) {
				((TextView) popupView.findViewById(R.id.b0))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = -cache_lenght;
			} else {
				((TextView) popupView.findViewById(R.id.b2))
						.setBackgroundResource(
								R.drawable.btn_default_small_selected);
				cache = cache_lenght;
			}
			break;
		}
	}

	/**
	 * Picks the text for the direction of the slide, using the same thresholds and cache as
	 * balloonHintShow and leaving cache set for the next call. Letter cells go through
	 * getText(int, int) so they follow isBig, while symbol and digit cells read fixed indices and
	 * are the same in both cases.
	 */
	public String getText(Keyboard.Key key, MotionEvent me) {
		switch (key.codes[0]) {
		case 1:
			if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = "1";
				cache = -cache_lenght;
			} else if (me.getX() > startX + width + cache) {
				keyLook = ":";
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				// Sliding key 1 downward yields no text; instead the candidate bar is refilled
				// with the key 11 symbols to pick from.
				keyLook = "";
				inputMethodService.setCandidatesViewShown(true);
				suggestions.clear();
				suggestions.addAll(keyValue.get(11));
				inputMethodService.candidatesContainer
						.setSuggestions(suggestions);
				inputMethodService.candidatesContainer
						.setVisibility(View.VISIBLE);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				keyLook = ",";
				cache = -cache_lenght;
			} else {
				keyLook = ".";
				cache = cache_lenght;
			}
			break;

		// For example, key 4 in lower case with cache 3 and a slide of dx -10, dy 4: both vertical
		// tests and the right test fail, the left test passes at -8, and the result is getText(4,
		// 0) = "g".
		case 4:
			if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(6);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(7);
				cache = -cache_lenght;
			} else if (me.getX() > startX + width + cache) {
				keyLook = getText(key.codes[0], 2);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width / 6 - cache) {
				keyLook = getText(key.codes[0], 0);
				cache = -cache_lenght;
			} else {
				keyLook = getText(key.codes[0], 1);
				cache = cache_lenght;
			}
			break;
		case 5:
		case 2:
			if (me.getX() > startX + width + cache) {
				keyLook = getText(key.codes[0], 2);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(6);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				keyLook = getText(key.codes[0], 0);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(7);
				cache = -cache_lenght;
			} else {
				keyLook = getText(key.codes[0], 1);
				cache = cache_lenght;
			}
			break;
		// Key 9 has no symbol, so a downward slide gives the fourth pair, z or Z, and an upward
		// one gives the digit at index 8.
		case 9:

			if (me.getX() > startX + width + cache) {
				keyLook = getText(key.codes[0], 2);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = getText(key.codes[0], 3);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				keyLook = getText(key.codes[0], 0);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(8);
				cache = -cache_lenght;
			} else {
				keyLook = getText(key.codes[0], 1);
				cache = cache_lenght;
			}
			break;
		case 3:
		case 6:
			if (me.getX() > startX + width + cache) {
				keyLook = getText(key.codes[0], 2);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(6);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(7);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				keyLook = getText(key.codes[0], 0);
				cache = -cache_lenght;
			} else {
				keyLook = getText(key.codes[0], 1);
				cache = cache_lenght;
			}
			break;
		// Key 7 tests up before down and left before right, with the narrow left threshold of
		// width / 6.
		case 7:
			if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(8);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = getText(key.codes[0], 3);
				cache = -cache_lenght;
			} else if (me.getX() < startX - width / 6 - cache) {
				keyLook = getText(key.codes[0], 0);
				cache = -cache_lenght;
			} else if (me.getX() > startX + width + cache) {
				keyLook = getText(key.codes[0], 2);
				cache = -cache_lenght;
			} else {
				keyLook = getText(key.codes[0], 1);
				cache = cache_lenght;
			}
			break;

		case 8:
			if (me.getX() > startX + width + cache) {
				keyLook = getText(key.codes[0], 2);
				cache = -cache_lenght;
			} else if ((me.getY() > startY + height + cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				// The downward slide on key 8 gives a literal space rather than the empty index 6.
				keyLook = " ";
				cache = -cache_lenght;
			} else if (me.getX() < startX - width - cache) {
				keyLook = getText(key.codes[0], 0);
				cache = -cache_lenght;
			} else if ((me.getY() < startY - height - cache)
					&& (Math.abs(me.getY() - startY) > Math.abs(me.getX()
							- startX))) {
				keyLook = keyValue.get(key.codes[0]).get(7);
				cache = -cache_lenght;
			} else {
				keyLook = getText(key.codes[0], 1);
				cache = cache_lenght;
			}
			break;

		// An upward slide gives "0"; any other slide returns "" and switches the algorithm to
		// NdInput.HTTP through changeToStructs.
		case KEY_BLANK:
			if (me.getY() < startY - height - cache) {
				keyLook = "0";
				cache = -cache_lenght;
			} else {
				keyLook = "";
				changeToStructs();
				cache = cache_lenght;
			}
			break;

		// Codes with no slide layout, such as 11 or anything outside 1 to 9 other than KEY_BLANK,
		// yield an empty string.
		default:
			keyLook = "";
		}
		return keyLook;
	}

	/**
	 * Hands input to the NdInput.HTTP algorithm; getText calls this when KEY_BLANK ends without an
	 * upward slide.
	 */
	public void changeToStructs() {
		inputMethodService.setAlgorithm(NdInput.HTTP, 0);
	}

	/**
	 * Commits whatever the slide selects; for the empty results (key 1 down, KEY_BLANK center,
	 * unknown keys) an empty string goes to commitText.
	 */
	@Override
	public void setPhase(Keyboard.Key key, MotionEvent me) {
		setPhase(getText(key, me));
	}

	/**
	 * Does nothing while the service has input disabled. On ACTION_DOWN it stores the key and the
	 * time, handles delete, hide and enter itself with vibration and key sound, and passes every
	 * other key to onKey.
	 */
	@Override
	public void onTouchEvent(int key, MotionEvent me) {
		Log.i(TAG, "setPhase(" + key + ")");

		if (!inputMethodService.canInput) {
			return;
		}

		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			lastDeleteTime = SystemClock.uptimeMillis();
			pressedKey = key;

			switch (pressedKey) {
			case KEY_DELETE:
				tryVibrate();
				tryPlayKeyDown();
				delete();
				break;

			case KEY_HIDDEN:

				tryVibrate();
				tryPlayKeyDown();
				inputMethodService.canInput = false;
				hiddenKeyword();
				break;

			case KEY_ENTER:
				tryVibrate();
				tryPlayKeyDown();
				inputMethodService.commitText("\n");
				break;
			default:
				onKey(pressedKey, keycodes);
			}
		}

		// 按住删除键超过500毫秒时连续删除
		if (me.getAction() == MotionEvent.ACTION_MOVE && key == KEY_DELETE) {
			// Repeats run only on move events of the held delete key, and each repeat restarts the
			// timer. A finger that stays still without sending move events gets no further
			// deletions.
			if (pressedKey == key) {
				if ((SystemClock.uptimeMillis() - lastDeleteTime) > 500) {
					delete();
					lastDeleteTime = SystemClock.uptimeMillis();
				}
			}
		}

	}

}

/*
 * Handles the digit and symbol keyboard. onTouchEvent acts on ACTION_DOWN: it handles delete,
 * space, hide and enter itself and forwards every other code to onKey. onKey commits the digit for
 * codes 0 to 9 and handles the control keys. Holding delete repeats deletion on ACTION_MOVE events
 * more than 500 ms apart, and releasing the switch key returns to the BIHUA algorithm.
 */
package com.belnevio.inputmethod.bihua.algorithm;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.NdInputType;

import java.util.HashMap;
import java.util.Map;

/**
 *数字&符号 键盘算法
 */
public class Digital extends NdInputType {
	private static final String TAG = "Digital";
	/**
	 * Identity map of codes 0 to 9; the value's toString is the committed text, so code 7 commits
	 * "7".
	 */
	private static Map<Integer, Integer> keyValue = new HashMap<Integer, Integer>();
	/**
	 * One-element array passed as keyCodes when onTouchEvent forwards a press to onKey; its
	 * element stays 0.
	 */
	private int[] keycodes = new int[1];
	static{
		keyValue.put(0, 0);
		keyValue.put(1, 1);
		keyValue.put(2, 2);
		keyValue.put(3, 3);
		keyValue.put(4, 4);
		keyValue.put(5, 5);
		keyValue.put(6, 6);
		keyValue.put(7, 7);
		keyValue.put(8, 8);
		keyValue.put(9, 9);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Log.i(TAG,"onKey("+primaryCode+","+keyCodes+")");
		super.onKey(primaryCode, keyCodes);
		switch (primaryCode) {
		case  KEY_HIDDEN://"收起"
			// With canInput false, onTouchEvent ignores all events until canInput is set true
			// again.
			inputMethodService.canInput = false;
			hiddenKeyword();
			break;
		case  KEY_ENTER:// Enter ENTER
			inputMethodService.commitText("\n");
			break;
		case  KEY_BLANK:
			inputMethodService.getCurrentInputConnection().commitText(" ", 1);
			break;
		default:
			break;
		}

		if(keyValue.containsKey(primaryCode)){
			// Commits through the input connection, with the cursor placed after the digit.
			inputMethodService.getCurrentInputConnection().commitText(keyValue.get(primaryCode).toString(), 1);
		}
	}

	public void onRelease(int primaryCode) {
		Log.i(TAG,"onRelease("+primaryCode+")");
		switch (primaryCode) {
		case KEY_SWITCH: // 英文键
			inputMethodService.setCandidatesViewShown(false);
			inputMethodService.setAlgorithm(NdInput.BIHUA, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void delete() {
		inputMethodService.getCurrentInputConnection().deleteSurroundingText(1, 0);
	}

	@Override
	public void selectItem(String sel) {}

	@Override
	public void clear() {}

	@Override
	public void close() {}

	@Override
	protected void loadData() {}


	/**
	 * Uptime of the last delete in this press; reset after each repeat so repeats are more than
	 * 500 ms apart.
	 */
	long downTime = 0;
	int currentKey = 0;
	public void onTouchEvent(int primaryCode, MotionEvent me) {
		if(inputMethodService.canInput){
			if(me.getAction() == MotionEvent.ACTION_DOWN){
				downTime = SystemClock.uptimeMillis();
				currentKey = primaryCode;
				switch(currentKey){
				case KEY_DELETE:
					tryVibrate();
					tryPlayKeyDown();
					delete();
					// Returns so the press that deletes skips the move check below.
					return;
				case KEY_BLANK:
					tryVibrate();
					tryPlayKeyDown();
					inputMethodService.commitText(" ");
					break;
				case KEY_HIDDEN: // hiddenKeyword
					tryVibrate();
					tryPlayKeyDown();
					inputMethodService.canInput = false;
					hiddenKeyword();
					break;
				case KEY_ENTER: // Enter ENTER
					tryVibrate();
					tryPlayKeyDown();
					inputMethodService.commitText("\n");
					break;
				default:
					onKey(currentKey, keycodes);
					break;
				}
			}

			// 长按删除键时连续删除
			if(me.getAction() == MotionEvent.ACTION_MOVE
					&& primaryCode == KEY_DELETE
					&& currentKey == primaryCode
					&& SystemClock.uptimeMillis() - downTime>500){
				// Example: press at 0 ms, moves at 400 and 600 ms; only the 600 move deletes, and
				// the next repeat needs a move after 1100 ms.
				delete();
				downTime = SystemClock.uptimeMillis();
			}else if(me.getAction() == MotionEvent.ACTION_MOVE){

			}
		}
	}
}

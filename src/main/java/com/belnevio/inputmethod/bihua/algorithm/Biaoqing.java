/*
 * Handles input on the emoticon keyboard. onTouchEvent acts on ACTION_DOWN: it handles delete,
 * space, hide and enter itself and passes every other code to onKey. onKey commits the emoticon
 * that keyValue maps to that code and then handles the control keys. Holding delete keeps
 * deleting, driven by ACTION_MOVE events. Code 0 in onKey switches to the URL keyboard through
 * changeToStructs, and releasing the switch key selects the BIHUA algorithm.
 */
package com.belnevio.inputmethod.bihua.algorithm;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.NdInputType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情键盘算法
 */
public class Biaoqing extends NdInputType{
	private static final String TAG = "Biaoqing";
	/**
	 * Suggestions shown in the candidate bar when onKey gets the space code; being static, every
	 * instance shares it.
	 */
	private static List<String> list = new ArrayList<String>();
	/**
	 * Maps key codes 1 to 9 to the text onKey commits; codes outside the map commit nothing.
	 */
	private static Map<Integer,String> keyValue = new HashMap<Integer, String>();
	static{
		keyValue.put(1, ":-)");
		keyValue.put(2, "");
		keyValue.put(3, ";-)");
		keyValue.put(4, "");
		keyValue.put(5, ":-*");
		keyValue.put(6, "");
		keyValue.put(7, ":-[");
		keyValue.put(8, ":-(");
		keyValue.put(9, ":'(");

		list.add("");
		list.add("");
		list.add(":-$");
		list.add(":-!");
		list.add("");
		list.add(":-\\");
		list.add("");
		list.add("");
	}
	/**
	 * One-element array passed as keyCodes when onTouchEvent forwards a press to onKey; its
	 * element stays 0.
	 */
	private int[] keycodes = new int[1];
	public void onKey(int primaryCode, int[] keyCodes) {
		Log.i(TAG,"onKey("+primaryCode+","+keyCodes+")");
		super.onKey(primaryCode, keyCodes);
		// Hides the candidates on every key so a list from an earlier space press does not linger;
		// the space case below shows it again.
		inputMethodService.setCandidatesViewShown(false);
		if(keyValue.containsKey(primaryCode)){
			// newCursorPosition 1 puts the cursor after the inserted emoticon.
			inputMethodService.getCurrentInputConnection().commitText(keyValue.get(primaryCode).toString(), 1);
		}
		switch (primaryCode) {
		case  0:
			changeToStructs();
			break;
		case  KEY_BLANK:
			inputMethodService.setCandidatesViewShown(true);
			inputMethodService.candidatesContainer.setSuggestions(list);
			inputMethodService.candidatesContainer.setVisibility(View.VISIBLE);
			break;
		case  KEY_HIDDEN://"收起"
			// With canInput false, onTouchEvent ignores all events until canInput is set true
			// again.
			inputMethodService.canInput = false;
			hiddenKeyword();
			break;
		case  KEY_ENTER:// Enter ENTER
			inputMethodService.commitText("\n");
			break;
		default:
			break;
		}
	}

	public void changeToStructs(){
		inputMethodService.mInputView.selectKeyboard(NdInput.HTTP, 0);
		// The new Http is created armed, so its first space code shows its suggestions at once;
		// the same object becomes inputMethodService.inputType and the view's listener.
		inputMethodService.mInputView.setOnKeyboardActionListener(inputMethodService.inputType = new Http(true));
		inputMethodService.setCandidatesViewShown(false);
	}

	public void onRelease(int primaryCode) {
		Log.i(TAG,"onRelease("+primaryCode+")");
		switch (primaryCode) {
		case KEY_SWITCH: //英文
			inputMethodService.setAlgorithm(NdInput.BIHUA, 0);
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
					// Returns so the press that deletes skips the move check below; the next
					// deletion needs a later ACTION_MOVE.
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
				// Example: press at 1000 ms, moves at 1300 and 1600 ms; only the 1600 move
				// deletes, and the next repeat needs a move after 2100 ms.
				delete();
				downTime = SystemClock.uptimeMillis();
			}else if(me.getAction() == MotionEvent.ACTION_MOVE){

			}
		}
	}
}

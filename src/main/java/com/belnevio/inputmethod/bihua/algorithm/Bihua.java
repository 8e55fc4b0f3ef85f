/*
 * Implements stroke input. Stroke keys build a code string in tempKey, filter asks the BHDecoder
 * that loadData opens for matching candidates, and display pushes tempPY and suggestions to the
 * hint and candidate views. Keys arrive through onTouchEvent, which appends on ACTION_DOWN and
 * again when the finger slides onto another stroke key, through setPhase, which does the same
 * based on a type argument, and through onKey. Releasing space commits the first suggestion, and
 * delete trims tempKey or the editor text. filter and close depend on loadData having run first,
 * because it fills punctuation and creates mDecoder.
 */
package com.belnevio.inputmethod.bihua.algorithm;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.NdInputType;
import com.belnevio.inputmethod.decoder.BHDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 笔画输入算法
 */
public class Bihua extends NdInputType {
	private static final String TAG = "";
	/**
	 * Stroke key codes 4 to 9. Membership decides which codes count as strokes, and onKey appends
	 * the mapped chars for codes 4 to 8.
	 */
	private static Map<Integer,char[]> keyValue = new HashMap<Integer, char[]>();
	static{
		keyValue.put(4, new char[]{});
		keyValue.put(5, new char[]{});
		keyValue.put(6, new char[]{});
		keyValue.put(7, new char[]{});
		keyValue.put(8, new char[]{});
		keyValue.put(9, new char[]{});
	}
	/**
	 * Punctuation lists keyed by a candidate label; loadData fills in one list for the space key
	 * and one for the @ key.
	 */
	private static Map<String,List<String>> punctuation = new HashMap<String, List<String>>();


	BHDecoder mDecoder;
	public boolean isThink = true;
	/**
	 * The pending stroke code string. Space, enter and clear empty it; delete removes its last
	 * character.
	 */
	private StringBuffer tempKey = new StringBuffer();
	/**
	 * Candidates given to the candidate bar; filter rebuilds it and commit takes element 0.
	 */
	List<String> suggestions = new Vector<String>();
	int size = 0;
	byte[] bytes;
	int pendingCount = 0;

	String lastText = null;
	String lastWords = null;

	String[] candidateArray = null;

	boolean tempFlag = true;


	public void onKey(int primaryCode, int[] keyCodes) {
		super.onKey(primaryCode, keyCodes);
		switch (primaryCode) {
		case  0:
			changeToBiaoqing();
			break;
		case  1:
			inputMethodService.setCandidatesViewShown(false);
			inputMethodService.commitText("");
			break;
		case  2:
			inputMethodService.setCandidatesViewShown(false);
			inputMethodService.commitText("");
			break;
		case  3:
			inputMethodService.setCandidatesViewShown(false);
			inputMethodService.commitText("");
			break;
		case  KEY_HIDDEN://"收起"
			hiddenKeyword();
			break;
		case  KEY_ENTER:// Enter ENTER
			inputMethodService.setCandidatesViewShown(false);
			inputMethodService.getCurrentInputConnection().commitText("\n", 1);
			tempKey.delete(0, tempKey.length());
			tempPY.clear();
			suggestions.clear();
			break;
		case  KEY_BLANK://" "空格
			inputMethodService.setCandidatesViewShown(false);
			inputMethodService.getCurrentInputConnection().commitText(" ", 1);
			tempKey.delete(0, tempKey.length());
			tempPY.clear();
			suggestions.clear();
			break;
		default:
			break;
		}
		// Lets 9 stand only alone. It blocks 9 after other strokes and blocks any stroke after a
		// leading 9. Example: tempKey "9" plus key 5 is ignored, and tempKey "45" plus 9 is
		// ignored.
		if(keyValue.containsKey(primaryCode)
				&& !(tempKey.length() > 0
				&& (primaryCode == 9 || tempKey.charAt(0) == '9'))){
			// 9 is appended as the digit '9' so filter can spot the single-character punctuation
			// case.
			if(primaryCode == 9){
				tempKey.append(primaryCode);
			}else
			tempKey.append(keyValue.get(primaryCode));
			filter();
			display();
		}
	}

	public void changeToBiaoqing(){
		inputMethodService.setCandidatesViewShown(false);
		inputMethodService.setAlgorithm(NdInput.BIAOQING, 0);
	}

	public void onRelease(int primaryCode) {
		switch (primaryCode) {
		case KEY_SWITCH: //英文
			inputMethodService.setCandidatesViewShown(false);
			inputMethodService.setAlgorithm(NdInput.ENGLISH, 1);
			break;
		default:
			break;
		}
	}

	public void display(){
		if (!tempPY.isEmpty()) {
			inputMethodService.setHintSuggestions(tempPY);
			inputMethodService.candidatesContainer.setSuggestions(suggestions);
		} else {
			inputMethodService.setHintSuggestions(tempPY);
			inputMethodService.candidatesContainer.setSuggestions(suggestions);
		}
	}
	/**
	 * Rebuilds tempPY and suggestions from tempKey. If tempKey is empty, the candidates are
	 * hidden. If it is exactly "9", filter gives two punctuation hints and the space-key list.
	 * Otherwise it gives the decoder's matches and one hint per stroke digit, so "234" gives hints
	 * 2, 3 and 4.
	 */
	public void filter(){
		suggestions.clear();
		tempPY.clear();
		if(tempKey.length() == 0){
			inputMethodService.setCandidatesViewShown(false);
		}else{
			inputMethodService.hintView.setVisibility(View.VISIBLE);
			inputMethodService.setCandidatesViewShown(true);
			if (tempKey.length() == 1
					&& tempKey.toString().equals(String.valueOf(9))) {
				tempPY.add("");
				tempPY.add("@");
				// Needs loadData to have filled punctuation; otherwise get returns null and addAll
				// throws.
				suggestions.addAll(punctuation.get(""));
			} else{
				System.out.println(tempKey.toString().getBytes().length);
				// The decoder is asked with the whole stroke string on each change.
				ArrayList<String> arr =  mDecoder.getFirstResult(tempKey.toString());
				for (int i=0; i<tempKey.length(); i++) {
					tempPY.add(tempKey.charAt(i) + "");
				}
				suggestions.addAll(arr);
			}
		}
	}

	/**
	 * Copies the low 8 bits of each char into a new array ending in a 0 byte, and stores it in
	 * bytes and the length in size. The loop uses the shared index field, so index ends equal to
	 * the length.
	 */
	private byte[] toBytes(String str){
		bytes = new byte[str.length()+1];
		size = str.length();
		for (index = 0; index < size; index++) {
			bytes[index] = (byte) str.charAt(index);
		}
		bytes[index] = 0;
		return bytes;
	}
	ArrayList<String> list;
	/**
	 * Joins the strings in order, so ["2", "3"] gives "23".
	 */
	public String intToString(List<String> keys) {
		StringBuffer sb = new StringBuffer();
		for(String i : keys) {
			sb.append(String.valueOf(i));
		}
		return sb.toString();
	}
	/**
	 * Must run before filter, selectItem or close. It fills punctuation and opens the stroke
	 * dictionary, passing the input method service.
	 */
	public void loadData() {
		//空格键
		List<String> biaodian1 = new ArrayList<String>();
		biaodian1.add("");
		biaodian1.add("");
		biaodian1.add("");
		biaodian1.add("");
		biaodian1.add("");
		biaodian1.add("");
		biaodian1.add("...");
		biaodian1.add("");
		biaodian1.add("");
		biaodian1.add("");
		biaodian1.add("("+" ");
		biaodian1.add(")"+" ");
		biaodian1.add(" ");
		//@键
		List<String> biaodian2 = new ArrayList<String>();
		biaodian2.add("@");
		biaodian2.add("-");
		biaodian2.add("#");
		biaodian2.add("");
		biaodian2.add("%");
		biaodian2.add("");
		biaodian2.add("/");
		biaodian2.add("");
		biaodian2.add("");
		biaodian2.add("<<");
		biaodian2.add(">>");
		biaodian2.add("--");
		punctuation.put("", biaodian1);
		punctuation.put("@", biaodian2);
		mDecoder = new BHDecoder();
		mDecoder.open_dict(inputMethodService);
	}
	@Override
	public void onPress(int primaryCode) {}

	public void changeChar() {
		inputMethodService.nextHint();
	}
	/**
	 * Commits the top suggestion and leaves tempKey as it is; with no suggestions nothing is
	 * committed.
	 */
	public void commit() {
		if(suggestions.size() > 0){
			inputMethodService.commitText(suggestions.get(0));
		}
	}

	/**
	 * With no pending strokes, a press while the candidate bar is shown only hides it, and later
	 * presses delete the character before the cursor. Otherwise it drops the last stroke and
	 * refreshes, hiding the candidates once none remain.
	 */
	public void delete() {
			if(tempKey.length() == 0){
				if(inputMethodService.candidatesContainer.isShown()){
					inputMethodService.setCandidatesViewShown(false);
				}else{
					// 输入为空时删除文本
					inputMethodService.getCurrentInputConnection().deleteSurroundingText(1, 0);
				}
			}else{
				if(tempKey.length() > 0){
					tempKey.deleteCharAt(tempKey.length()-1);
				}
				if(tempKey.length() == 0){
					inputMethodService.setCandidatesViewShown(false);
				}else{
					filter();
					display();
				}
			}
	}

	@Override
	public void selectItem(String sel) {

			suggestions.clear();
			// Only a one-character selection that is a punctuation key replaces the candidate
			// list; any other selection only clears the local list.
			if(sel.length() == 1 && punctuation.keySet().contains(sel)){
				suggestions.addAll(punctuation.get(sel));
				inputMethodService.candidatesContainer.setSuggestions(suggestions);
			}
	}

	public void clear() {
		tempKey.delete(0,tempKey.length());
		tempPY.clear();
		suggestions.clear();
		inputMethodService.setCandidatesViewShown(false);
	}

	public void close() {
		mDecoder.close_dict();
	}


	/**
	 * True only while the current press began on delete, so ACTION_MOVE repeats deletion only for
	 * that press.
	 */
	boolean preDown = false;
	public void longPressed(int code) {
		currentKey = code;
		switch(currentKey){
		case KEY_DELETE:
			// A long press on delete drops all pending strokes at once instead of one.
			clear();
			break;
		case KEY_SWITCH: // 英文键
			inputMethodService.changeInputType(true);
			break;
		case KEY_HIDDEN: // hiddenKeyword
			hiddenKeyword();
			break;
		case KEY_ENTER: // Enter ENTER
			inputMethodService.commitText("\n");
			break;
		default:
			break;
		}
	}

	List<String> tempPY = new Vector<String>();
	int index = 0;

	/**
	 * 1 after a stroke press through setPhase, 2 after sliding onto another key, 0 after release;
	 * space commits on type 1 only while it is above 0.
	 */
	float tempPhase = 0;
	/**
	 * The stroke key last appended in the current gesture, so moving within one key does not
	 * append it again.
	 */
	int touchKey = 0;
	int currentKey = 0;
	long downTime = 0;
	/**
	 * Type 0 appends the key and records it in touchKey, type 2 appends only a key that differs
	 * from touchKey, and type 1 appends a differing key and then resets. Example: type 0 on 4,
	 * type 2 on 5, then type 1 on 5 gives tempKey "45".
	 */
	public void setPhase(int primaryCode , float phase, int type){
		currentKey = primaryCode;
		if(keyValue.containsKey(currentKey)){
			switch (type) {
			case 0:
				touchKey = currentKey;
				tempKey.append(currentKey);
				tempPhase = 1;
					filter();
				display();
				break;
			case 1:
				if (touchKey != currentKey && currentKey > 1
						&& currentKey < 10) {
					tempKey.append(currentKey);
				}
				tempPhase = 0;
				touchKey = 0;
				filter();
				display();
				break;
			case 2:
				if (touchKey != currentKey) {
					if (currentKey > 1 && currentKey < 10) {
						tempKey.append(currentKey);
					}
					touchKey = primaryCode;
					tempPhase = 2;
					filter();
					display();
				}
				break;
			}
		}else{
			switch(currentKey){
			case KEY_DELETE:
				if(type == 0){
					delete();
				}
				break;
			case KEY_BLANK:
				// Space commits on type 0, or on type 1 while a stroke phase is active; other
				// types only record space as touched.
				if ((type == 1 && tempPhase > 0) || type == 0) {
					commit();
					tempPhase = 0;
				} else {
					touchKey = primaryCode;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onTouchEvent(int primaryCode, MotionEvent me) {
		if (inputMethodService.canInput) {
			currentKey = primaryCode;
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inputMethodService.inputType.tryVibrate();
				inputMethodService.inputType.tryPlayKeyDown();
				downTime = SystemClock.uptimeMillis();
				preDown = false;
				switch (currentKey) {
				case KEY_DELETE:
					preDown = true;
					delete();
					break;
				case KEY_SWITCH: // 英文键
					inputMethodService.changeInputType(true);
					break;
				case KEY_HIDDEN: // hiddenKeyword
					inputMethodService.canInput = false;
					hiddenKeyword();
					break;
				case KEY_ENTER: // Enter ENTER
					inputMethodService.commitText("\n");
					break;
				default:
					if (keyValue.containsKey(currentKey)) {
						touchKey = currentKey;
						// Same 9 rule as onKey: a 9 after strokes, or any key after a leading 9,
						// is ignored.
						if (tempKey.length() > 0
								&& (primaryCode == 9 || tempKey.charAt(0) == '9')) {
						} else {
							tempKey.append(currentKey);
							filter();
							display();
						}
					}
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release over a stroke key, that key is appended only if it differs from
				// touchKey, so a tap on one key, already appended on ACTION_DOWN, counts once.
				if (currentKey > 1 && currentKey < 10) {
					if (touchKey != currentKey) {
						tempKey.append(currentKey);
					}
					touchKey = 0;
					currentKey = 0;
					preDown = false;
					filter();
					display();
				}
				// currentKey was reset to 0 above for stroke keys, so this commits only when
				// released over space.
				if (currentKey == KEY_BLANK) {
					commit();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Sliding onto a new stroke key appends it, so a swipe across 4, 5 and 6 gives
				// "456".
				if (touchKey != currentKey) {
					if (currentKey > 1 && currentKey < 10) {
						tempKey.append(currentKey);
					}
					touchKey = primaryCode;
					filter();
					display();
				}
				// 长按删除键时连续删除
				if (currentKey == KEY_DELETE && preDown
						&& SystemClock.uptimeMillis() - downTime > 500) {
					delete();
					downTime = SystemClock.uptimeMillis();
				}
				break;
			}
		}
	}
}

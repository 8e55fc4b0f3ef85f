/*
 * Base for the input algorithms that receive keyboard events. Every instance reaches the running
 * service through the static reference set by setService. Each key plays optional feedback through
 * tryVibrate and tryPlayKeyDown, and the delete and settings keys are handled here. Subclasses
 * supply clear, close, delete, selectItem and onTouchEvent, and they may override the empty hooks.
 */
package com.belnevio.inputmethod.bihua;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belnevio.inputmethod.bihua.method.Keyboard;
import com.belnevio.inputmethod.bihua.method.KeyboardView;
import com.belnevio.inputmethod.bihua.util.SoundManager;

/**
 * 输入法基类.<br>
 * 注意:子类在完成成员变量初始化后,应调用loadData()来呼叫自身.
 * */
public abstract class NdInputType implements KeyboardView.OnKeyboardActionListener {
	private static final String TAG = "NdInputType";
	/**
	 * Shared by all algorithm instances; NdInput sets it in onCreateInputView before creating one.
	 */
	protected static NdInput inputMethodService;

	/**
	 * 设定主输入法引用
	 * */
	public static void setService(NdInput service) {
		inputMethodService = service;
	}

	// 构造函数
	public NdInputType() {
		// loadData runs inside the base constructor, before subclass field initializers, so an
		// override sees those fields unset; hence the class note.
		loadData();
	}

	protected void loadData() {
	}

	// Keycode

	// 退回
	public static final int KEY_DELETE = 10;
	// 0~9
	public static final int KEY_0 = 0, KEY_1 = 1, KEY_2 = 2, KEY_3 = 3,
			KEY_4 = 4, KEY_5 = 5, KEY_6 = 6, KEY_7 = 7, KEY_8 = 8, KEY_9 = 9;
	// 切换输入法
	public static final int KEY_SWITCH = 12;
	// 空格
	public static final int KEY_BLANK = 13;
	// 隐藏键盘
	public static final int KEY_HIDDEN = 14;
	// 输入
	public static final int KEY_ENTER = 15;

	// 设置键
	public static final int KEY_SETTINGS = 16;

	/** 震动时使用的震动模式 */
	protected long[] mVibratePattern = { 1, 20 };

	/** 声音管理器 */
	private SoundManager mSoundManager;

	/**
	 * Fetched lazily on the first key that vibrates.
	 */
	private Vibrator mVibrator;

	/** 隐藏键盘 */
	public void hiddenKeyword() {
		inputMethodService.requestHideSelf(0);
		inputMethodService.setCandidatesViewShown(false);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Log.i(TAG, "onKey(" + primaryCode + "," + keyCodes + ")");
		// Feedback plays for every code, before the switch; codes other than delete and settings
		// do nothing further here.
		tryVibrate();
		tryPlayKeyDown();

		switch (primaryCode) {
		case KEY_DELETE:
			delete();
			break;
		case KEY_SETTINGS:

			Intent intent = new Intent(inputMethodService.getBaseContext(),
					NdInputSettings.class);
			// NEW_TASK is needed because the activity is started from a service context, not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			inputMethodService.startActivity(intent);
			break;
		}

	}

	@Override
	public void onPress(int primaryCode) {
		Log.i(TAG, "onPress(" + primaryCode + ")");
	}

	@Override
	public void onRelease(int primaryCode) {
		Log.i(TAG, "onRelease(" + primaryCode + ")");
	}

	@Override
	public void onText(CharSequence text) {
		Log.i(TAG, "onText(" + text + ")");
	}

	@Override
	public void swipeDown() {
		Log.i(TAG, "swipeDown()");
	}

	@Override
	public void swipeLeft() {
		Log.i(TAG, "swipeLeft()");
	}

	@Override
	public void swipeRight() {
		Log.i(TAG, "swipeRight()");
	}

	@Override
	public void swipeUp() {
		Log.i(TAG, "swipeUp()");
	}

	/**
	 * 选择联想词
	 * 
	 * @param text
	 *            要提交的文字
	 * */
	public abstract void selectItem(String text);

	/**
	 * 跳转
	 * 
	 * @param action
	 *            跳转至新环节的行为
	 * */
	public void setPhase(int id, float id2, int action) {
	}

	/** 处理热区及移动判断 **/
	public int setBalloonHint(Keyboard.Key key, MotionEvent me, View v) {
		// The default does nothing and reports 0.
		return 0;
	}

	public void setPhase(Keyboard.Key key, MotionEvent me) {

	}

	public void setActionDown(MotionEvent me) {

	}

	/**
	 * 若进行设置则进行振动
	 * */
	public void tryVibrate() {
		if (NdInputSettings.getVibrate()) {// 获取设置振动项
			if (mVibrator == null) {
				mVibrator = (Vibrator) inputMethodService
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			// The pattern {1, 20} waits 1 ms, then vibrates for 20 ms; repeat -1 plays it once.
			mVibrator.vibrate(mVibratePattern, -1);
		}
	}

	/**
	 * 若已经设置则播放声音
	 */
	public void tryPlayKeyDown() {
		if (NdInputSettings.getKeySound()) {// 获取设置声音项
			if (mSoundManager == null) {
				mSoundManager = SoundManager.getInstance(inputMethodService);
			}
			mSoundManager.playKeyDown();
		}
	}

	/** 清空数据,必须实现 */
	public abstract void clear();

	/** 关闭并清空数据,必须实现 */
	public abstract void close();

	/**
	 * 删除操作,必须实现
	 * */
	public abstract void delete();

	public abstract void onTouchEvent(int where, MotionEvent me);
}

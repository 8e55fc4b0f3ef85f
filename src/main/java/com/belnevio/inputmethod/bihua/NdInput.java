/*
 * Runs the input method service. It builds the keyboard view and the candidate container, and it
 * keeps the current input algorithm in inputType. The integer type holds a layout family in its
 * tens digit and an algorithm in its ones digit. changeInputType and changeInputTypeBack step the
 * ones digit. setAlgorithm turns type into a fresh NdInputType, tells the view which keyboard to
 * show and routes key events to that algorithm. Settings are read again from the default shared
 * preferences in onCreate and in onStartInputView. setHintSuggestions sizes and places a popup
 * balloon of hint words over the candidates.
 */
package com.belnevio.inputmethod.bihua;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belnevio.inputmethod.bihua.algorithm.Biaoqing;
import com.belnevio.inputmethod.bihua.algorithm.Bihua;
import com.belnevio.inputmethod.bihua.algorithm.Digital;
import com.belnevio.inputmethod.bihua.algorithm.English;
import com.belnevio.inputmethod.bihua.algorithm.Http;
import com.belnevio.inputmethod.bihua.candidate.BalloonHint;
import com.belnevio.inputmethod.bihua.candidate.CandidateView;
import com.belnevio.inputmethod.bihua.candidate.CandidatesContainer;
import com.belnevio.inputmethod.bihua.candidate.HintView;

import java.util.List;

/**
 * 酷道(Ndroid)输入法(IME)服务
 * */
public class NdInput extends UserState {
	/** 允许输入 */
	public boolean canInput = true;
	/** 方块汉字输入法 */
	public static final int SQUARE = 0;
	/** 方块汉字拼音输入法 */
	public static final int SQUARE_PINYIN = 1;
	/** 方块汉字英文输入法(键盘) */
	public static final int SQUARE_ENGLISH = 2;
	/** 笔画输入法 */
	public static final int BIHUA = 1;
	/** 英文输入法 */
	public static final int ENGLISH = 2;
	/** 画图表情输入法 */
	public static final int BIAOQING = 7;
	/** 英文大小写输入法 */
	public static final int ENGLISH_X = 9;
	/** 协议输入法 */
	public static final int HTTP = 8;
	/** 数字输入法 */
	public static final int DIGITAL = 3;
	/** 输入法 类型总数 */
	public static final int INPUTTYPE_COUNT = 2;
	/** 灌水拼音输入法 */
	public static final int GOSSIP_PINYIN = 11;
	/** 灌水英文输入法(QWERTY) */
	public static final int GOSSIP_ENGLISH = 12;

	/**
	 * Tens-digit value of type that selects the gossip layout family in onCreateInputView; SQUARE
	 * (0) is the other family.
	 */
	public static final int GOSSIP = 1;

	/**
	 * Current algorithm. setAlgorithm replaces it on every switch and on every onStartInputView,
	 * and it receives the keyboard's key events.
	 */
	public NdInputType inputType;
	/**
	 * Popup that holds hintView. onCreate creates it at 100 by 40, and setHintSuggestions resizes
	 * it.
	 */
	public PopupWindow balloon;
	public BalloonHint balloonHint;
	public HintView hintView;
	private static int HEIGHT = 0;

	/**
	 * The tens digit picks the keyboard layout family and the ones digit picks the algorithm. It
	 * starts at 1, which is BIHUA in the SQUARE family.
	 */
	public int type = NdInput.BIHUA;
	private String TAG = "NdInput";

	public int skinStyle = 0;
	// 指定的数字键盘
	public boolean isNumExist = false;

	/**
	 * Direction of the last switch: 1 after next, -1 after back. Start, finish and destroy reset
	 * it to 0, and it is passed to selectKeyboard with the type.
	 */
	public int sign = 0;

	public NdInputView mInputView;

	public CandidateView mCandidateView;
	public CandidatesContainer candidatesContainer;

	/**
	 * Main initialization of the input method component. Be sure to call to
	 * super class.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, " onCreate()");
		super.onCreate();
		NdInputSettings.initSkinList(this);
		// The popups are built once per service instance. hintView lives inside the balloon layout
		// and is given the service so it can call back.
		if (balloonHint == null) {
			balloonHint = new BalloonHint(getLayoutInflater().inflate(
					R.layout.face, null), 150, 130);
			balloonHint.setInputService(this);
			View blv = getLayoutInflater().inflate(R.layout.balloon, null);
			balloon = new PopupWindow(blv, 100, 40);
			hintView = blv.findViewById(R.id.bhint);
			hintView.setService(this);
		}
		// setHintSuggestions uses mPaint to measure hint words at the candidate font size.
		mPaint = new Paint();
		mPaint.setTextSize(this.getResources().getDimensionPixelSize(
				R.dimen.candidate_font_height));
		shared = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		// Sound and vibration flags are copied into static fields of NdInputSettings, which
		// NdInputType checks on every key.
		NdInputSettings.setKeySound(shared.getBoolean(
				NdInputSettings.ANDPY_CONFS_KEYSOUND_KEY, false));
		NdInputSettings.setVibrate(shared.getBoolean(
				NdInputSettings.ANDPY_CONFS_VIBRATE_KEY, false));

		isNumExist = shared.getBoolean(NdInputSettings.NUM_KEY, false);
		// The skin preference is stored as a string, so it is parsed here; the default "0" selects
		// the default skin.
		skinStyle = Integer.parseInt(shared.getString(
				NdInputSettings.SKIN_KEY, "0"));
		Log.v("++++++++++Ndinput:style++++++", skinStyle + "");
	}

	/**
	 * Called by the framework when your view for creating input needs to be
	 * generated. This will be called the first time your input method is
	 * displayed, and every time it needs to be re-created such as due to a
	 * configuration change.
	 */
	@Override
	public View onCreateInputView() {
		Log.i(TAG, "onCreateInputView");
		// type / 10 gives the layout family. For type 1 (BIHUA) it is 0, so the keyboard layout is
		// inflated. The GOSSIP case inflates nothing and leaves mInputView as it was.
		switch (type / 10) {
		case SQUARE:
			mInputView = (NdInputView) getLayoutInflater().inflate(
					R.layout.keyboard, null);
			break;
		case GOSSIP:
			break;
		}
		// The static service reference is set before changeInputType creates an algorithm, because
		// NdInputType reaches the service only through it.
		NdInputType.setService(this);
		mInputView.setInput(this);
		// 输入法选择默认键盘类型,初始化inputType
		changeInputType(false);
		// The keyboard is wrapped in a LinearLayout, and that wrapper is the view handed to the
		// framework.
		inputView = new LinearLayout(this);
		inputView.addView(mInputView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return inputView;

	}

	/**
	 * Called by the framework when your view for showing candidates needs to be
	 * generated, like {@link #onCreateInputView}.
	 */
	@Override
	public View onCreateCandidatesView() {
		Log.i(TAG, "onCreateCandidatesView");
		candidatesContainer = (CandidatesContainer) this.getLayoutInflater()
				.inflate(R.layout.candidates_container, null);
		candidatesContainer.setService(this);
		return candidatesContainer;
	}

	/**
	 * 切换到下一种输入法
	 * 
	 * @param isNext
	 *            true:下一个 false:不切换
	 * */
	public void changeInputType(boolean isNext) {
		// 隐藏候选词View
		setCandidatesViewShown(false);
		// With isNumExist the cycle is 1, 2, 3. From 3, type becomes 4, and 4 % 10 > 3, so it
		// becomes 4 - 2 - 1 = 1. Without the digit keyboard the cycle is 1, 2: from 2, type
		// becomes 3, then 3 - 2 = 1. The wrap keeps only the ones digit.
		if (isNext) {
			type += 1;
			if (isNumExist) {
				if (type % 10 > 3)
					type = type % 10 - NdInput.INPUTTYPE_COUNT - 1;
			} else {
				if (type % 10 > 2)
					type = type % 10 - NdInput.INPUTTYPE_COUNT;
			}
			sign = 1;
			Log.v("******type_after_next*****", type + "");
		}
		// 选择输入法
		setAlgorithm(type, sign);
	}

	/**
	 * 向前切换输入法
	 * 
	 * @param isBack
	 *            true:上一个 false:不切换
	 * */
	public void changeInputTypeBack(boolean isBack) {
		// 隐藏候选词View
		setCandidatesViewShown(false);
		// Mirror of changeInputType. From 1, type becomes 0, which is below 1, so it wraps to 0 +
		// 2 + 1 = 3 with the digit keyboard, or to 0 + 2 = 2 without it.
		if (isBack) {
			type -= 1;
			if (isNumExist) {
				if (type % 10 < 1)
					type = type % 10 + NdInput.INPUTTYPE_COUNT + 1;

			} else {
				if (type % 10 < 1)
					type = type % 10 + NdInput.INPUTTYPE_COUNT;
			}
			sign = -1;
			Log.v("******type_after_back*****", type + "");
		}
		// 选择输入法
		setAlgorithm(type, sign);
	}

	LinearLayout inputView;

	/**
	 * 提交文字并清空当前输入法的数据
	 * **/
	public void commitText(String name) {
		// newCursorPosition 1 puts the cursor after the committed text. inputType must already
		// exist, which happens only after setAlgorithm has run.
		getCurrentInputConnection().commitText(name, 1);
		this.inputType.clear();
	}

	public void setCandidatesViewShown(boolean shown) {
		if (candidatesContainer != null) {
			// The container's arrows are hidden on every call, but the balloon is dismissed only
			// when hiding.
			candidatesContainer.arrowGone();
			if (balloon != null && !shown && balloon.isShowing()) {
				balloon.dismiss();
			}
		}
		super.setCandidatesViewShown(shown);
	}

	/**
	 * This is called when the user is done editing a field. We can use this to
	 * reset our state.
	 */
	@Override
	public void onFinishInput() {
		Log.i(TAG, "onFinishInput");
		try {
			// Pauses the calling thread for one second before resetting state; an interrupt just
			// ends the pause early.
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
		}
		sign=0;
		setCandidatesViewShown(false);
		super.onFinishInput();
	}

	@Override
	public void onDestroy() {
		// inputType stays null until the first setAlgorithm, hence the check.
		if (inputType != null)
			inputType.close();
		mInputView = null;
		sign = 0;
		super.onDestroy();
	}

	/**
	 * @param type
	 *            输入法,见NdInput.BIHUA等
	 * */
	public void setAlgorithm(int type, int sign) {
		// Only types whose ones digit is at most DIGITAL are stored. BIAOQING and HTTP therefore
		// do not move type: setAlgorithm(8, 0) installs Http, and the next change steps from the
		// previously stored type.
		if (type % 10 <= DIGITAL) this.type = type;
		switch (type % 10) {
		case BIHUA:
			// Each call builds a new algorithm instance, and its constructor runs loadData.
			this.inputType = new Bihua();
			break;
		case ENGLISH:
			this.inputType = new English();
			break;
		case DIGITAL:
			this.inputType = new Digital();
			break;
		case BIAOQING:
			this.inputType = new Biaoqing();
			break;
		case HTTP:
			this.inputType = new Http();
			break;
		// Codes with no case here, such as ENGLISH_X (9), keep the previous inputType while the
		// keyboard below is still selected.
		default:
			break;
		}
		// The view receives the requested type, not this.type, so a BIAOQING or HTTP keyboard can
		// be shown while type is unchanged.
		mInputView.selectKeyboard(type, sign);
		mInputView.setOnKeyboardActionListener(this.inputType);
	}

	SharedPreferences shared;
	public SkinMap skinMap;
	public SkinMap.SkinBean skinBean;

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		Log.i(TAG, "onStartInputView:" + restarting);
		sign = 0;
		// Settings are read again on each show, so changes saved by NdInputSettings.onPause apply
		// the next time the keyboard appears.
		skinStyle = Integer.parseInt(shared.getString(
				NdInputSettings.SKIN_KEY, "0"));
		isNumExist = shared.getBoolean(NdInputSettings.NUM_KEY, false);
		Log.v("***isNumExist****", isNumExist + "");
		canInput = true;
		setCandidatesViewShown(false);
		BalloonHint.fixed_key = PreferenceManager.getDefaultSharedPreferences(
				this.getApplicationContext()).getBoolean(
				NdInputSettings.FIXED_KEY, false);

			// Scans installed skin packages again; onFinishInputView empties these lists.
			NdInputSettings.updateSkinList(this);
			// The move and move-pick switches are applied only while the current algorithm is
			// English, and both default to true.
			if (inputType != null && inputType instanceof English) {
				mInputView.isTouch = PreferenceManager
						.getDefaultSharedPreferences(
								this.getApplicationContext()).getBoolean(
								NdInputSettings.MOVE_KEY, true);

				mInputView.isMovePick = PreferenceManager
						.getDefaultSharedPreferences(
								this.getApplicationContext()).getBoolean(
								NdInputSettings.MOVE_PICK_KEY, true);
			}
			// Rebuilds the algorithm for the current type with sign 0, so each show starts with a
			// fresh inputType.
			changeInputType(false);
		super.onStartInputView(attribute, restarting);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		Log.i(TAG, "onFinishInputView:" + finishingInput);
		canInput = false;

		if (balloonHint != null && balloonHint.isShowing()) {
			balloonHint.dismiss();
		}

		if (balloon != null && balloon.isShowing()) {
			balloon.dismiss();
		}

		// The skin lists stay empty while the keyboard is hidden; updateSkinList refills them in
		// onStartInputView.
		NdInputSettings.clearList();
		SkinMap.clearList();
		SkinMap.clearMap();
		super.onFinishInputView(finishingInput);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (candidatesContainer != null){
			if (balloon != null && balloon.isShowing()) {
				balloon.dismiss();
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * set HintView
	 * */
	public void setHintSuggestions(List<String> suggestions) {
		Log.i(TAG, suggestions.toString());
		Log.i(TAG, String.valueOf(suggestions.size()));

		hintView.setSuggestions(suggestions, true, true);

		// Each word under 30 px counts as 46, and any other word counts as its measured width plus
		// 16. For example, words measuring 10 and 40 px give 46 + 56 = 102.
		width = 0.0f;
		for (String t : suggestions) {
			temp = mPaint.measureText(t);
			if (temp < 30.0f) {
				width += 46;
			} else {
				width += temp + 16.0f;
			}
		}
		// If the words fit, the balloon is 14 px wider than the estimate (102 gives 116);
		// otherwise it spans the container. Either way it is 40 px high and anchored bottom-left,
		// raised by the keyboard height plus 40.
		if (candidatesContainer.getWidth() > (int) width) {

			hintView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 40));
			// showAtLocation is needed only while the balloon is hidden; after that, update moves
			// and resizes it.
			if (!balloon.isShowing()) {
				balloon.showAtLocation(candidatesContainer, Gravity.BOTTOM | Gravity.LEFT, 0,
						mInputView.getHeight() + 40);
			}
			balloon.update(0, mInputView.getHeight() + 40, (int) width + 14, 40);
		} else {
			hintView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 40));
			if (!balloon.isShowing()) {
				balloon.showAtLocation(candidatesContainer, Gravity.BOTTOM | Gravity.LEFT, 0,
						mInputView.getHeight() + 40);
			}
			balloon.update(0, mInputView.getHeight() + 40,
					candidatesContainer.getWidth(), 40);
		}
		hintView.requestLayout();
	}

	public void nextHint() {
		hintView.scrollNext();
	}

	private Paint mPaint;
	/**
	 * Scratch values for setHintSuggestions, kept as fields between calls.
	 */
	float width = 0.0f;
	float temp = 0.0f;

}

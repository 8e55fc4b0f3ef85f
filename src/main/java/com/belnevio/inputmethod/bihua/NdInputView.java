/*
 * Abstract keyboard view that keeps the service reference and its own current size; subclasses
 * choose keyboards and attach the algorithm listener.
 */
package com.belnevio.inputmethod.bihua;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belnevio.inputmethod.bihua.method.KeyboardView;

/**
 * 基于NdInput的View
 * */
public abstract class NdInputView extends View implements IInputView {
	protected NdInput ndInput;
	public int screenW;
	public int screenH;
	/**
	 * 对应设置项 move_key
	 */
	public boolean isTouch = false;
	/**
	 * NdInput.onStartInputView sets this only while English is active.
	 */
	public boolean isMovePick = false;

	public NdInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Input setter
	 * */
	@Override
	public void setInput(NdInput ndService) {
		ndInput = ndService;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// screenW and screenH follow this view's size, not the display's.
		this.screenW = w;
		this.screenH = h;
	}

	public abstract void setOnKeyboardActionListener(
			KeyboardView.OnKeyboardActionListener keyboardActionListener);

	/**
	 * NdInput passes its switch-direction sign as num.
	 */
	public abstract void selectKeyboard(int type, int num);

}

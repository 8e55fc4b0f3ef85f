/*
 * Handles touch input on the soft keyboard. On down it records where the finger started and which
 * key it hit. While the finger moves over the delete key it deletes again, at most once every 200
 * ms. On release, a horizontal swipe of more than 200 px switches the input type forward or back.
 * When isTouch is set, the same events also drive ndInput.balloonHint, and the release is passed
 * to inputType.setPhase. The fields beginX, beginY, key_code, selectKey and lastDeleteTime are
 * written on down and read on later move and up events, so they rely on a down arriving first.
 */
package com.belnevio.inputmethod.bihua.method;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.belnevio.inputmethod.bihua.NdInput;
import com.belnevio.inputmethod.bihua.NdInputType;
import com.belnevio.inputmethod.bihua.candidate.BalloonHint;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class NdInputBoard extends KeyboardView {

	/**
	 * Key hit by the last down in touch mode; balloonHint.setLevel and inputType.setPhase receive
	 * it on later events.
	 */
	private Keyboard.Key selectKey;
	List<Keyboard.Key> keyList;

	int code;
	/**
	 * Start point of the gesture, compared on release to detect a swipe.
	 */
	float beginX,beginY;
	/**
	 * Set on down and after each repeated delete, so the first repeat needs the finger held over
	 * 200 ms.
	 */
	long lastDeleteTime=0;
	/**
	 * Primary code of the key hit by the last down; it keeps its old value when a down lands
	 * outside every key.
	 */
	int key_code;
	/**
	 * Set only when this move event fired a delete, which skips the balloon update for that event.
	 */
	boolean down=false;
	/**
	 * A release at y 30 or above is required for a swipe to count.
	 */
	static final int SwitchY=30;
	
	public NdInputBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// BIHUA with switchDark 0 starts the board on the stroke layout of the subclass's
		// selectKeyboard.
		selectKeyboard(NdInput.BIHUA, 0);
		timer=new Timer();
	}
	public NdInputBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// As in the other constructor, ndInput is still null here because setInput can only run
		// after construction, so the subclass's BIHUA branch must not use it.
		selectKeyboard(NdInput.BIHUA, 0);
		timer=new Timer();
	}
	public void setInput(NdInput ndInput) {
		this.ndInput = ndInput;
	}

	/**
	 * Fraction of the key's width at the touch point; a touch 30 px into a 120 px key gives 0.25.
	 */
	float phase;

	/**
	 * Matches keys on primary code only, and updates every key of the current keyboard that shares
	 * it.
	 */
	public void changeKeyIcon(int key, int imageId) {
		List<Keyboard.Key> keyList = getKeyboard().getKeys();
		for (Keyboard.Key key_ : keyList) {
			if (key_.codes[0] == key) {
				key_.icon = getResources().getDrawable(imageId);
			}
		}
	}
	
	Timer timer;
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		 // Touch mode adds the balloon hint and setPhase handling on top of the plain path below.
		 if(isTouch){
		switch (me.getAction()) {		
		case MotionEvent.ACTION_MOVE:
			down=false;
			keyList = getKeyboard().getKeys();
			for (Keyboard.Key key : keyList) {
				if (key.x < me.getX() && key.x + key.width > me.getX()
						&& key.y < me.getY()
						&& key.y + key.height > me.getY()) {
					if(key.codes[0]==NdInputType.KEY_DELETE){
						// Requires the gesture to have started on delete; with lastDeleteTime
						// 1000, a move at 1150 does nothing and a move at 1250 deletes and
						// restarts the wait.
						if(key_code==key.codes[0]&&SystemClock.uptimeMillis()-lastDeleteTime>200){
							ndInput.inputType.delete();
							lastDeleteTime=SystemClock.uptimeMillis();
							down=true;
							break;
						}
					}
				}
			}
			// Any move that did not delete updates the balloon level for the key chosen on down.
			if(!down)ndInput.balloonHint.setLevel(selectKey, me);
			return true;
			
		case MotionEvent.ACTION_DOWN:
			beginX = me.getX();
			beginY = me.getY();
			Log.v("*********begin*****", beginX+"");
			Log.v("*********beginY*****", beginY+"");
			keyList = getKeyboard().getKeys();
			for (Keyboard.Key key : keyList) {
				if (key.x < me.getX() && key.x + key.width > me.getX()
						&& key.y < me.getY()
						&& key.y + key.height > me.getY()) {
					phase = (me.getX() - key.x) / key.width;
					key_code = key.codes[0];
					selectKey = key;
					lastDeleteTime=SystemClock.uptimeMillis();
					// The popup is shown or updated only for keys coded 1 to 9 and the blank key;
					// otherwise the level is set without a popup.
					if(isMovePick){
						if(key_code<10 && key_code>0){						
							if(!ndInput.balloonHint.isShowing()){
								ndInput.balloonHint.showAtLocation(this, 0, selectKey, me);
						}else{
								ndInput.balloonHint.setLevel(selectKey, me);
						}
					}
					if(key_code==NdInputType.KEY_BLANK){
						if(!ndInput.balloonHint.isShowing()){
							ndInput.balloonHint.showAtLocation(this, 0, selectKey, me);
					}else{
							ndInput.balloonHint.setLevel(selectKey, me);
					}
					
					
				}
				}else{
					ndInput.balloonHint.setLevelWithoutPopup(me);
				}
					if(timer!=null) timer.cancel();
					break;
				}
			}
			
			// Cancels the pending dismiss timer even when the touch hit no key.
			if(timer!=null) timer.cancel();
			
			break;
		case MotionEvent.ACTION_UP:
			Log.v("*********end*****", me.getX()+"");
			// a long horizontal swipe switches the input type
			if(me.getX() -beginX> 200 && me.getY() >SwitchY){
				ndInput.changeInputType(true);
				Log.v("*********end*****", "success!!");
				return true;				
			}else if (me.getX()-beginX<-200&&me.getY()>SwitchY){
				ndInput.changeInputTypeBack(true);
				
				Log.v("*********end*****", "success!!");
				return true;
			}else{
			// With fixed_key set, the hint stays up for 500 ms before the timer dismisses it; any
			// earlier timer is cancelled first, so only the latest release counts.
			if(!BalloonHint.fixed_key)ndInput.balloonHint.dismiss();
			else {
				if(timer!=null) timer.cancel();
			timer=new Timer();
			timer.schedule(new TimerTask() {			
				public void run() {
					Log.i("balloonHint","run");
					// TimerTask runs on the timer's thread, so the dismiss is posted through
					// handler rather than called here.
					handler.sendMessageDelayed(new Message(), 0);
				}
			}, 500);
			}
				// key_code and selectKey come from the last down, so the phase reflects the key
				// pressed, not the key under the release point.
				if(key_code<10 && key_code>0){
			
					ndInput.inputType.setPhase(selectKey, me);
				}
				if(key_code==NdInputType.KEY_BLANK){
					ndInput.inputType.setPhase(selectKey, me);
				}
				break;
				}
		}
	}else{ 
		switch (me.getAction()) {
		case MotionEvent.ACTION_MOVE:
			keyList = getKeyboard().getKeys();
			for (Keyboard.Key key : keyList) {
				if (key.x < me.getX() && key.x + key.width > me.getX()
						&& key.y < me.getY()
						&& key.y + key.height > me.getY()) {
					// Same repeat rule as in touch mode, without the balloon update.
					if(key.codes[0]==NdInputType.KEY_DELETE){
						if(key_code==key.codes[0]&&SystemClock.uptimeMillis()-lastDeleteTime>200){
							ndInput.inputType.delete();
							
							lastDeleteTime=SystemClock.uptimeMillis();
							break;
						}
					}
				}
			}
			break;
			
		case MotionEvent.ACTION_DOWN:
			beginX = me.getX();
			beginY = me.getY();
			Log.v("*********beginX*****", beginX+"");
			Log.v("*********beginY*****", beginY+"");
			keyList = getKeyboard().getKeys();
			for (Keyboard.Key key : keyList) {
				if (key.x < me.getX() && key.x + key.width > me.getX()
						&& key.y < me.getY()
						&& key.y + key.height > me.getY()) {
					key_code = key.codes[0];
					lastDeleteTime=SystemClock.uptimeMillis();
					break;
				}
			}
				
			break;
		case MotionEvent.ACTION_UP:
			Log.v("*********end*****", me.getX()+"");
			if(me.getX() -beginX> 200 && me.getY() >SwitchY){
				ndInput.changeInputType(true);
				Log.v("*********end*****", "success!!");
				return true;				
			}else if (me.getX()-beginX<-200&&me.getY()>SwitchY){
				ndInput.changeInputTypeBack(true);
				
				Log.v("*********end*****", "success!!");
				return true;
			}
				break;
		}
	 }
		// Move events in touch mode and swipe releases return earlier; everything else also
		// reaches the base view.
		return super.onTouchEvent(me);
	}
 /**
  * Created with no looper argument, so it delivers to the thread that constructed the view.
  */
 public Handler handler=new Handler(){
 	@Override
 	public void handleMessage(Message msg) {
 		Log.i("balloonHint","dismiss");
 		ndInput.balloonHint.dismiss();
 		super.handleMessage(msg);
 	}
 };

}

/*
 * Forwards every received broadcast intent unchanged to startActivity, launching whatever activity
 * it names.
 */
package com.belnevio.inputmethod.bihua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AboutReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		context.startActivity(intent);
	}

}

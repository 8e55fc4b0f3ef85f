/*
 * An input method service that sends a usage ping to a statistics server. onCreate builds the
 * request URL once, from the device id, a channel id read from assets and an MD5 signature, and
 * stores it in server_url. Each time the input view finishes, a new background thread sends a GET
 * request to that URL and logs the reply.
 */
package com.belnevio.inputmethod.bihua;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.codec.digest.DigestUtils;

public class UserState extends InputMethodService {

	private static final String TAG = "UserState";
	private static final int CONNECTION_TIMEOUT = 1000; // milliseconds
	private static final String CHANNELID_FILE = "channel.ini";
	
	/**
	 * Set in onCreate and read by the threads started in onFinishInputView, which rely on onCreate
	 * having run.
	 */
	String server_url;
	
	public void onCreate(){
		// 取IMEI号
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// 取渠道号
		String app_chl = getChannel(this);
		// 加密串
		String crypt_param = deviceId + "SIGN_SALT_PLACEHOLDER";
		// The hex MD5 of the device id with a fixed suffix appended, 32 characters long.
		String sign = DigestUtils.md5Hex(crypt_param).toLowerCase();
		//封装url
		server_url = getResources().getString(R.string.user_stat_url, deviceId, app_chl, sign);
		
		super.onCreate();
	}
	
	@Override
	public void onFinishInputView(boolean finishingInput){
		// Android forbids network calls on the main thread, so each finish starts its own thread;
		// the boolean result is dropped and errors are only logged.
		new Thread() {
			public void run() {
				try {
					userStatRequest(server_url);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
        }.start();
		super.onFinishInputView(finishingInput);
	}


	/**
     * 发送http请求
     * @throws IOException
     */
	private boolean userStatRequest(String server_url) throws IOException {
		Log.i(TAG, "Sending user_stat request");
		
		URL url = new URL(server_url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(CONNECTION_TIMEOUT);
		try {
		
			// A non-200 status returns false without reading the body.
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				BufferedReader breader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), "US-ASCII"));
				StringBuffer sb = new StringBuffer();
	      	  	String str = breader.readLine();
	      	  	if (null != str) {
	      	  		Log.i(TAG, str);
	      	  	}
	      	  	while (null != str) {
	      	  		Log.i(TAG, str);
	      	  		sb.append(str);
	      	  		str = breader.readLine();
	      	  	}
	      	  	breader.close();    	  	
	      	  	// Lines are joined without separators; a match at index 0 counts as failure, while
	      	  	// a body like "<r> <code>0</code>" matches at index 3 and returns true.
	      	  	if (sb.indexOf(" <code>0</code>") > 0) {
	      	  		Log.i(TAG, "Server receive user_stat successfully ");
	      	  		return true;
	      	  	} else {
	      	  		Log.i(TAG, "Server response error");
	      	  		return false;
	      	  	}
	      	} else {
	      	   	Log.i(TAG, "Fail to receive user_stat successfully ");
	      	   	return false;
	      	}
		} finally {
			// Runs on every path, including exceptions thrown while reading.
			connection.disconnect();
		}
	}
	
	
	/**
	 * 取渠道号
	 */
	public static String getChannel(Context context)  {
		String channelid;
		try (InputStream is = context.getAssets().open(CHANNELID_FILE)) {
			// A single read of at most 256 bytes, so a longer channel file is cut off.
			byte[] b = new byte[256];
			int lenght = is.read(b);
			Log.i(TAG, "lenght=" + lenght);
			// An empty file makes read return -1, so this constructor throws and the catch falls
			// back to the app_chl resource, as it does when the asset is missing.
			channelid = new String(b, 0, lenght);
		} catch (Exception e) {
			channelid = context.getResources().getString(R.string.app_chl);
		}
		Log.i(TAG, "channelid="+ channelid);
		// Trimming strips trailing newlines or spaces from the file text.
		return channelid.trim();
	}

	
}

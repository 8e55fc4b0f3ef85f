/*
 * Java side of a native stroke dictionary loaded from the jnibihua library. open_dict passes the
 * file descriptors, offsets and lengths of two raw resources to native load_dict, then builds the
 * character filter. getFirstResult starts a lookup for a code and getResultNext continues it. Both
 * read each candidate by index through getOutput and keep it only if its first character passes
 * the filter. The native methods are static, so every instance shares one loaded table, which
 * open_dict must fill before any lookup.
 */
package com.belnevio.inputmethod.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.belnevio.inputmethod.bihua.R;
import com.belnevio.inputmethod.bihua.util.LogUtil;

import java.io.FileDescriptor;
import java.util.ArrayList;

public class BHDecoder {
	static {
		System.loadLibrary("jnibihua");
	}

	public boolean open_dict(Context context) {
		AssetFileDescriptor conf = context.getResources().openRawResourceFd(
				R.raw.bhx_cfg);
		AssetFileDescriptor dict = context.getResources().openRawResourceFd(
				R.raw.bhx_mb);

		LogUtil.log(this, "conf start:"+conf.getStartOffset()
								+" conf len:"+conf.getLength()
								+" dict start:"+dict.getStartOffset()
								+" dict len:"+dict.getLength());
		// Raw resources sit inside a shared file, so start offset and length are needed to locate
		// each one.
		int ret = load_dict(conf.getFileDescriptor(),
				(int) conf.getStartOffset(), (int) conf.getLength(),
				dict.getFileDescriptor(), (int) dict.getStartOffset(),
				(int) dict.getLength());
		mFilter = new CharFilter(context);
		// Native load reports success as 1.
		return (ret == 1);
	}

	public void close_dict() {
		free_table();
	}

	public ArrayList<String> getFirstResult(String code) {
		result_list.clear();
		// Asks for at most WORD_LEN candidates, and returns how many the native side produced.
		int size = lookup_first(code, WORD_LEN);
		Log.i("size=", "size=" + size);
		for (int i = 0; i < size; i++) {
			String out = getOutput(i);
			if (filter(out.charAt(0))) {
				result_list.add(out);
			}
		}
		Log.i("result_list", "result_list" + result_list.size());
		return result_list;
	}

	/**
	 * Continues the lookup state left by the previous native call.
	 */
	public ArrayList<String> getResultNext() {
		result_list.clear();
		int size = lookup_next(WORD_LEN);
		for (int i = 0; i < size; i++) {
			String out = getOutput(i);
			if (filter(out.charAt(0))) {
				result_list.add(out);
			}
		}
		return result_list;
	}
	/**
	 * Before open_dict creates the filter, every candidate passes.
	 */
	private boolean filter(char c) {
		return mFilter == null ? true : mFilter.filter(c);
	}
	/**
	 * The same list object is returned by both lookups and is cleared on the next call, so callers
	 * must copy it to keep the results.
	 */
	private ArrayList<String> result_list = new ArrayList<String>(WORD_LEN);
	private CharFilter mFilter;
	private static final int WORD_LEN = 300;
	private static native int load_dict(FileDescriptor conf, int c_off,
			int c_len, FileDescriptor dict, int d_off, int d_len);
	private static native void free_table();
	private static native int lookup_first(String code, int size);
	private static native int lookup_next(int size);
	private static native String getOutput(int pos);
}

/*
 * Preference screen for the input method, plus static helpers that the service also uses. onCreate
 * loads the preference XML, registers the default skin, scans installed skin packages, fills the
 * skin list from SkinMap and shows the stored values. onPause writes each checkbox and the skin
 * choice back to the default shared preferences and refreshes the static sound and vibrate flags.
 * NdInput also calls initSkinList and updateSkinList, so both classes share the static SkinMap and
 * package list.
 */
package com.belnevio.inputmethod.bihua;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NdInputSettings extends PreferenceActivity {
	public static final String MOVE_KEY = "move_key";
	public static final String MOVE_PICK_KEY = "move_pick_key";
	public static final String FIXED_KEY = "fixed_key";
	public static final String NUM_KEY = "num_key";

	// 主题设置
	public static final String SKIN_KEY = "skin_key";
	/**
	 * Action that skin packages declare on an activity; updateSkinList finds them through it.
	 */
	public static final String INTENT_SKIN_HOME = "com.belnevio.inputmethod.skin";
	private static Context foreignCtx;
	/**
	 * Package names from the last scan; the package at index i maps to SkinMap key i + 1.
	 */
	private static ArrayList<String> ids = new ArrayList<String>();

	// 迁移
	public static final String MOVE_LIST_KEY = "move_list_key";
	private CheckBoxPreference move_key;
	private CheckBoxPreference num_key;
	private CheckBoxPreference fixed_key;

	private CheckBoxPreference move_pick_key;

	public static final String ANDPY_CONFS_KEYSOUND_KEY = "sound";
	public static final String ANDPY_CONFS_VIBRATE_KEY = "vibrate";
	/**
	 * Static so that NdInputType can read the current value on each key; NdInput.onCreate seeds it
	 * and onPause refreshes it.
	 */
	private static boolean mKeySound = false;
	private CheckBoxPreference sound;

	private static boolean mVibrate = false;
	private CheckBoxPreference vibrate;
	SharedPreferences shared;

	// 主题设定
	private ListPreference skin_key;

	public ArrayList<String> titleList;
	public ArrayList<String> valueList;

	// 灌水功能
	boolean gossip = true;

	private CheckBoxPreference move_list_key;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.prefs);
		// 迁移键
		this.move_key = (CheckBoxPreference) findPreference(MOVE_KEY);
		this.num_key = (CheckBoxPreference) findPreference(NUM_KEY);
		this.fixed_key = (CheckBoxPreference) findPreference(FIXED_KEY);

		this.move_pick_key = (CheckBoxPreference) findPreference(MOVE_PICK_KEY);
		this.move_list_key = (CheckBoxPreference) findPreference(MOVE_LIST_KEY);

		// 按键声音与振动
		this.sound = (CheckBoxPreference) findPreference(ANDPY_CONFS_KEYSOUND_KEY);
		this.vibrate = (CheckBoxPreference) findPreference(ANDPY_CONFS_VIBRATE_KEY);

		// 主题
		this.skin_key = (ListPreference) findPreference(SKIN_KEY);
		titleList = new ArrayList<String>();
		// 提取皮肤包
		initSkinList(this);
		updateSkinList(this);
		shared = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		// 主题
		titleList = SkinMap.getTitle();
		valueList = SkinMap.getValue();
		// Entries and values come from the same SkinMap, so titles and stored values line up by
		// position.
		skin_key.setEntries(titleList.toArray(new String[titleList.size()]));
		skin_key.setEntryValues(valueList
				.toArray(new String[valueList.size()]));

		// These defaults match those NdInput uses when reading, e.g. true for the move keys and
		// false for sound.
		this.move_key.setChecked(shared.getBoolean(MOVE_KEY, true));
		this.fixed_key.setChecked(shared.getBoolean(FIXED_KEY, false));

		this.move_pick_key.setChecked(shared.getBoolean(MOVE_PICK_KEY, true));

		this.num_key.setChecked(shared.getBoolean(NUM_KEY, false));
		this.sound.setChecked(shared.getBoolean(ANDPY_CONFS_KEYSOUND_KEY,
				false));
		this.vibrate
				.setChecked(shared.getBoolean(ANDPY_CONFS_VIBRATE_KEY, false));
		skin_key.setDefaultValue(shared.getString(SKIN_KEY, "0"));
		Log.v("++++++++++Setting:style++++++", skin_key.getValue() + "");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving in onPause stores changes each time the screen leaves the foreground; commit
		// writes synchronously.
		SharedPreferences.Editor editor = shared.edit();

		editor.putBoolean(MOVE_KEY, move_key.isChecked());
		editor.putBoolean(NUM_KEY, num_key.isChecked());
		editor.putBoolean(FIXED_KEY, fixed_key.isChecked());
		editor.putBoolean(MOVE_PICK_KEY, move_pick_key.isChecked());

		// The static flags are updated too, so the running keyboard uses the new values without
		// reading preferences again.
		mKeySound = sound.isChecked();
		editor.putBoolean(ANDPY_CONFS_KEYSOUND_KEY, mKeySound);
		mVibrate = vibrate.isChecked();
		editor.putBoolean(ANDPY_CONFS_VIBRATE_KEY, mVibrate);

		editor.putString(SKIN_KEY, skin_key.getValue());
		editor.commit();
	}

	public static boolean getKeySound() {
		return mKeySound;
	}

	public static void setKeySound(boolean value) {
		mKeySound = value;
	}

	public static boolean getVibrate() {
		return mVibrate;
	}

	public static void setVibrate(boolean value) {
		mVibrate = value;
	}

	/**
	 * 初始化默认皮肤包
	 * */
	public static void initSkinList(Context context) {
		// The default skin uses this app's own keyboard XML resources and is stored at key 0.
		SkinMap.SkinBean skinBean = new SkinMap.SkinBean();
		skinBean.context = context;
		skinBean.title = context.getString(R.string.default_skin);
		skinBean.bihua_id = R.xml.bihua;
		skinBean.english_id = R.xml.english;
		skinBean.englishx_id = R.xml.englishx;
		skinBean.english_num_id = R.xml.english_num;
		skinBean.englishx_num_id = R.xml.englishx_num;
		skinBean.http_id = R.xml.http;
		skinBean.biaoqing_id = R.xml.biaoqing;
		skinBean.digital_id = R.xml.digital;
		SkinMap.add(0, skinBean);
	}

	public static void updateSkinList(Context context) {
		int i = 0;
		// Each scan starts from empty lists, so skins that have been removed drop out.
		SkinMap.clearMap();
		ids.clear();
		SkinMap.clearList();
		String packageNames;

		Intent intent = new Intent(INTENT_SKIN_HOME);
		// Each matching activity adds its package name, so a package with several such activities
		// is listed once per activity.
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (list != null && list.size() > 0) {
			for (ResolveInfo resolveInfo : list) {
				packageNames = resolveInfo.activityInfo.packageName;
				ids.add(packageNames);
			}
		}
		Log.v("**packageName's size**", ids.size() + "");
		for (i = 0; i < ids.size(); i++) {
			Log.v("packageName", ids.get(i) + "");
			SkinMap.SkinBean skinBean = new SkinMap.SkinBean();
			try {
				// A context for the other package lets its resources be read. If that context
				// cannot be created, the package is skipped and its key i + 1 stays unused.
				foreignCtx = context.createPackageContext(ids.get(i),
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			} catch (Exception e) {
				continue;
			}

			skinBean.context = foreignCtx;
			if (foreignCtx == null) {
				Log.v("$$$$$$$$$$$$", "ctx is null!");
			}
			// Resources are looked up by name in the skin package; getIdentifier returns 0 for a
			// name that is not found.
			skinBean.title = foreignCtx.getString(foreignCtx.getResources()
					.getIdentifier("skin_name", "string", ids.get(i)));
			skinBean.bihua_id = foreignCtx.getResources().getIdentifier(
					"bihua", "xml", ids.get(i));
			skinBean.english_id = foreignCtx.getResources().getIdentifier(
					"english_b", "xml", ids.get(i));
			skinBean.englishx_id = foreignCtx.getResources().getIdentifier(
					"englishx_b", "xml", ids.get(i));
			skinBean.english_num_id = foreignCtx.getResources().getIdentifier(
					"english_b_num", "xml", ids.get(i));
			skinBean.englishx_num_id = foreignCtx.getResources().getIdentifier(
					"englishx_b_num", "xml", ids.get(i));
			skinBean.biaoqing_id = foreignCtx.getResources().getIdentifier(
					"biaoqing_b", "xml", ids.get(i));
			skinBean.http_id = foreignCtx.getResources().getIdentifier(
					"http_b", "xml", ids.get(i));
			skinBean.digital_id = foreignCtx.getResources().getIdentifier(
					"digital_b", "xml", ids.get(i));
			// Key i + 1 keeps 0 free for the default skin.
			SkinMap.add(i + 1, skinBean);
			Log.v("***map's size:***", SkinMap.mapSize() + "");
		}
	}

	/**
	 * Called from NdInput.onFinishInputView.
	 */
	public static void clearList() {
		ids.clear();
	}
}

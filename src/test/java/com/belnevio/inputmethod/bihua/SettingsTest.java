/*
 * Robolectric tests of the NdInputSettings preference screen and of the IME acting on the stored
 * preferences. They cover the saving of check boxes, the skin list and an unknown skin value, key
 * vibration and click, and the About broadcast. All the tests read and write the application's
 * default SharedPreferences. Where a driver is made before the preferences change, startInputView
 * is called again so the IME sees the new values.
 */
package com.belnevio.inputmethod.bihua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.IAudioService;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.belnevio.inputmethod.bihua.algorithm.Bihua;
import com.belnevio.inputmethod.bihua.algorithm.Digital;
import com.belnevio.inputmethod.bihua.algorithm.English;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12, 13, 14 and 16: the settings screen, skins, key sound and vibration, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void settingsScreenShowsAndSavesAndTheImeAppliesThemAtTheNextStart() {
		ImeDriver driver = new ImeDriver();
		prefs.edit().putBoolean(NdInputSettings.ANDPY_CONFS_KEYSOUND_KEY, true).commit();
		// setup runs the activity through its creation and resume, so the check boxes show the
		// values already stored.
		ActivityController<NdInputSettings> screen = Robolectric.buildActivity(NdInputSettings.class).setup();
		NdInputSettings settings = screen.get();
		assertTrue(((CheckBoxPreference) settings.findPreference(NdInputSettings.MOVE_KEY)).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference(NdInputSettings.ANDPY_CONFS_KEYSOUND_KEY)).isChecked());
		CheckBoxPreference numKey = (CheckBoxPreference) settings.findPreference(NdInputSettings.NUM_KEY);
		assertFalse(numKey.isChecked());
		numKey.setChecked(true);
		((CheckBoxPreference) settings.findPreference(NdInputSettings.MOVE_KEY)).setChecked(false);
		// Pausing the screen is what the next assertions check for the saved values, including the
		// static getKeySound.
		screen.pause();
		assertTrue(prefs.getBoolean(NdInputSettings.NUM_KEY, false));
		assertTrue(NdInputSettings.getKeySound());

		// After the restart, MOVE_KEY off puts English in list mode, so tapping key 2 lists
		// candidates starting with "2". NUM_KEY on makes the digit type follow English.
		driver.startInputView();
		driver.tap(12);
		assertTrue(driver.ime.inputType instanceof English);
		driver.tap(2);
		assertEquals("2", driver.candidates().get(0));
		driver.tap(12);
		assertTrue(driver.ime.inputType instanceof Digital);
	}

	@Test
	public void skinListHoldsTheDefaultSkinAndAnUnknownSkinFallsBackToIt() {
		NdInputSettings settings = Robolectric.buildActivity(NdInputSettings.class).setup().get();
		ListPreference skins = (ListPreference) settings.findPreference(NdInputSettings.SKIN_KEY);
		assertArrayEquals(new CharSequence[] { app.getString(R.string.default_skin) }, skins.getEntries());
		assertArrayEquals(new CharSequence[] { "0" }, skins.getEntryValues());
		assertEquals("0", skins.getValue());

		// "5" is not one of the list's values, yet the IME keeps 5 as its skinStyle and still
		// shows the stroke keyboard with its usual label on key 4.
		prefs.edit().putString(NdInputSettings.SKIN_KEY, "5").commit();
		ImeDriver driver = new ImeDriver();
		assertEquals(5, driver.ime.skinStyle);
		assertTrue(driver.ime.inputType instanceof Bihua);
		assertEquals("一", driver.key(4).label.toString());
	}

	@Test
	public void keyPressVibratesAndClicksWhenTheyAreOn() {
		prefs.edit().putBoolean(NdInputSettings.ANDPY_CONFS_VIBRATE_KEY, true)
				.putBoolean(NdInputSettings.ANDPY_CONFS_KEYSOUND_KEY, true).commit();
		final List<Object> effects = new ArrayList<Object>();
		// Replaces AudioManager's static service with a dynamic proxy. The proxy records the first
		// argument of each playSoundEffectVolume call and returns null for every method. It is set
		// before the driver is built, so the clicks of the IME's key presses reach it.
		ReflectionHelpers.setStaticField(AudioManager.class, "sService", Proxy.newProxyInstance(
				IAudioService.class.getClassLoader(), new Class<?>[] { IAudioService.class },
				(proxy, method, args) -> {
					if (method.getName().equals("playSoundEffectVolume")) {
						effects.add(args[0]);
					}
					return null;
				}));
		ImeDriver driver = new ImeDriver();
		driver.tap(4);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow Vibrator records the last pattern asked for, here 1 ms and then 20 ms.
		assertArrayEquals(new long[] { 1, 20 }, shadowOf(vibrator).getPattern());
		assertEquals(AudioManager.FX_KEYPRESS_STANDARD, effects.get(0));
	}

	@Test
	public void aboutBroadcastStartsTheActivityItNames() {
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context that is
		// not an activity. The receiver for this action is expected to start an activity with the
		// same action.
		Intent about = new Intent("com.belnevio.inputmethod.about").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.sendBroadcast(about);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.belnevio.inputmethod.about", started.getAction());
	}
}

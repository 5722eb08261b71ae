/*
 * Robolectric tests of the settings screen. Each test seeds shared prefs, builds SettingsActivity
 * and checks that the prefs and the screen agree both ways. The toggles must reflect the stored
 * values and write each change at once. Turning automatic expansion off and on must also fold and
 * unfold an order list already on screen, which takes running the main looper. Logging out must
 * reset the login and all three toggles, then start the login screen in a fresh task.
 */
package com.mitalix.dhoms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.mitalix.dhoms.activity.SettingsActivity;
import com.mitalix.dhoms.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The three settings, home, and logging out. */
public class SettingsTest extends Harness {

	/**
	 * Reads a toggle's state by view id, casting the found view to ToggleButton.
	 */
	private boolean checked(SettingsActivity settings, int id) {
		return ((ToggleButton) settings.findViewById(id)).isChecked();
	}

	@Test
	public void togglesStartFromPrefsAndSaveAtOnce() {
		prefs.edit().putBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, false).commit();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertFalse(checked(settings, R.id.swt_vibrate));
		// Bell and expand are not written in this test, so they show as on.
		assertTrue(checked(settings, R.id.swt_bell));
		assertTrue(checked(settings, R.id.swt_expand));

		settings.findViewById(R.id.swt_vibrate).performClick();
		settings.findViewById(R.id.swt_bell).performClick();
		// Each read uses a default opposite to the expected value, so only a write by the click
		// can pass.
		assertTrue(prefs.getBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, false));
		assertFalse(prefs.getBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, true));

		// The home button ends the screen rather than starting another.
		settings.findViewById(R.id.btn_home).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void autoExpandFoldsAndUnfoldsALiveOrderScreen() {
		hostMqttService(false);
		// The orders screen must be live before the setting changes, so the test can watch its
		// list react.
		ExpandableListView list = (ExpandableListView) showOrders(1).get().findViewById(R.id.list_order);
		assertTrue(list.isGroupExpanded(0));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.swt_expand).performClick();
		// Lets work queued on the main thread by the toggle run before the list is inspected.
		shadowOf(getMainLooper()).idle();
		assertFalse(prefs.getBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, true));
		assertFalse(list.isGroupExpanded(0));
		// The third group folding too shows that every group follows the setting, not only the
		// first.
		assertFalse(list.isGroupExpanded(2));
		settings.findViewById(R.id.swt_expand).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(list.isGroupExpanded(2));
	}

	@Test
	public void logOutForgetsTheLoginAndResetsTheSettings() {
		prefs.edit().putString(MyConstants.PREF_USER_INFO, ONE_RESTAURANT)
				.putBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, false)
				.putBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, false)
				.putBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, false).commit();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.btn_logout).performClick();

		// Logout stores an empty string rather than removing the key; a removed key would return
		// the null default.
		assertEquals("", prefs.getString(MyConstants.PREF_USER_INFO, null));
		assertTrue(prefs.getBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, false));
		assertTrue(prefs.getBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, false));
		assertTrue(prefs.getBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, false));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		// The flags must match exactly, so the back stack is cleared and no other flags are added.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		// Building the login screen from this intent confirms that the intent opens it and that it
		// shows the email field.
		assertNotNull(Robolectric.buildActivity(UserLoginActivity.class, next).setup().get().findViewById(R.id.txt_email_address));
	}
}

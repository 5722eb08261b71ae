/*
 * Starts UserLoginActivity with different saved-login values and checks where it routes. No value
 * keeps the form. A login with one restaurant opens that restaurant's orders. An empty restaurant
 * list clears the value and restarts the login screen. Several restaurants open the picker. No
 * request is answered, so routing comes only from the stored value.
 */
package com.mitalix.dhoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitalix.dhoms.activity.SelectRestaurantActivity;
import com.mitalix.dhoms.activity.UserLoginActivity;
import com.mitalix.dhoms.activity.ViewOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher screen routes by the saved login. */
public class LaunchRoutingTest extends Harness {

	@Test
	public void withoutSavedLoginShowsTheLoginForm() {
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		assertEquals(app.getString(R.string.OMSLogin), ((TextView) login.findViewById(R.id.txt_title)).getText().toString());
		assertNotNull(((ImageView) login.findViewById(R.id.iv_bg)).getDrawable());
		// With no saved login, nothing else is started.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void oneSavedRestaurantOpensItsOrders() {
		prefs.edit().putString(MyConstants.PREF_USER_INFO, ONE_RESTAURANT).commit();
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ViewOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("restaurantId", 0));
		// The login screen finishes, so Back from the orders screen does not return to it.
		assertTrue(login.isFinishing());
	}

	@Test
	public void aSavedLoginWithoutRestaurantsIsClearedForTheForm() {
		prefs.edit().putString(MyConstants.PREF_USER_INFO, "{\"restaurants\":[]}").commit();
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Cleared to an empty string rather than removed, since the default null is not what comes
		// back.
		assertEquals("", prefs.getString(MyConstants.PREF_USER_INFO, null));
	}

	@Test
	public void severalSavedRestaurantsOpenThePicker() {
		prefs.edit().putString(MyConstants.PREF_USER_INFO, TWO_RESTAURANTS).commit();
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		assertEquals(SelectRestaurantActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}

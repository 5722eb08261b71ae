/*
 * Robolectric tests of the restaurant picker. Before each test a user-info value, TWO_RESTAURANTS,
 * is committed to shared prefs and the activity is then built, so the screen starts with a choice
 * to make. One test reveals and hides the number picker by touching the name field, then submits
 * and checks the started order screen; the other submits with nothing chosen.
 */
package com.mitalix.dhoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mitalix.dhoms.activity.SelectRestaurantActivity;
import com.mitalix.dhoms.activity.ViewOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Picking one of several restaurants. */
public class SelectRestaurantTest extends Harness {
	private SelectRestaurantActivity picker;

	@Before
	public void showPicker() {
		// commit() writes at once, so onCreate inside setupActivity already reads the stored user
		// info.
		prefs.edit().putString(MyConstants.PREF_USER_INFO, TWO_RESTAURANTS).commit();
		picker = Robolectric.setupActivity(SelectRestaurantActivity.class);
	}

	private void touchName() {
		// Sends a lone ACTION_UP at (0,0) through dispatchTouchEvent rather than performClick, so
		// it reaches the field's touch handling.
		picker.findViewById(R.id.txt_restaurant_name).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void touchingTheNameTakesThePickersRowAndSubmitOpensItsOrders() {
		View numberPicker = picker.findViewById(R.id.np_select_restaurant);
		assertEquals(View.GONE, numberPicker.getVisibility());
		touchName();
		assertEquals(View.VISIBLE, numberPicker.getVisibility());
		// The first touch also fills the field with the name from the picker's current row.
		assertEquals("Beach Grill", ((EditText) picker.findViewById(R.id.txt_restaurant_name)).getText().toString());
		touchName();
		assertEquals(View.GONE, numberPicker.getVisibility());

		picker.findViewById(R.id.btn_submit).performClick();
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(ViewOrderActivity.class.getName(), next.getComponent().getClassName());
		// The default of 0 makes a missing extra fail the check instead of passing.
		assertEquals(2, next.getIntExtra("restaurantId", 0));
	}

	@Test
	public void submitBeforeAPickAsksForOne() {
		picker.findViewById(R.id.btn_submit).performClick();
		assertEquals(app.getString(R.string.PleaseSelectRestaurant), alertMessage());
		// A null next activity shows the alert stopped the navigation.
		assertNull(shadowOf(picker).getNextStartedActivity());
	}
}

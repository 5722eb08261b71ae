/*
 * Base class for the Robolectric tests. It holds every AsyncTask's background work in a list and
 * resets the shared ring flag. Its helpers show an order screen, release held requests, host the
 * push service for binding, and read list rows and alerts. A test calls answerRequests after each
 * action that starts a request, since nothing reaches the server otherwise.
 */
package com.mitalix.dhoms;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;

import com.mitalix.dhoms.activity.ViewOrderActivity;
import com.mitalix.dhoms.services.MQTTservice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: the order server's requests are held until answerRequests() lets them
 * through, and the host's part of starting and binding MQTTservice is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	/**
	 * Saved logins in the form the app stores them: one restaurant with id 1, or two with ids 2
	 * and 3.
	 */
	protected static final String ONE_RESTAURANT = "{\"restaurants\":[{\"RestaurantID\":1,\"RestaurantName\":\"Pool Bar\"}]}";
	protected static final String TWO_RESTAURANTS = "{\"restaurants\":[{\"RestaurantID\":2,\"RestaurantName\":\"Beach Grill\"},"
			+ "{\"RestaurantID\":3,\"RestaurantName\":\"Sunset Deck\"}]}";

	protected final Application app = RuntimeEnvironment.getApplication();
	protected final SharedPreferences prefs = app.getSharedPreferences(MyConstants.POOLSIDE_OMS_PREFS, Context.MODE_PRIVATE);
	private final List<Runnable> requests = new ArrayList<Runnable>();

	@Before
	public void holdRequests() {
		// Runs before each test, so every AsyncTask executed during the test lands in requests
		// instead of on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		// AppInstance is one instance for the whole run, so a flag left on by an earlier test is
		// cleared here.
		AppInstance.getInstance().setRingNoiseForUnactionedOrders(false);
	}

	/** Sends every request made so far to the order server stand-in and hands the replies back. */
	protected void answerRequests() {
		// Idles first, so that posted work which executes a task has queued its request.
		shadowOf(getMainLooper()).idle();
		while (!requests.isEmpty()) {
			// Runs each held doInBackground on the test thread, oldest first. The idle after it
			// delivers onPostExecute. A reply that starts another request adds to the list, and
			// the loop drains that too.
			requests.remove(0).run();
			shadowOf(getMainLooper()).idle();
		}
	}

	/** MQTTservice as Android hosts it for binding; started means its broker connection is opened. */
	protected ServiceController<MQTTservice> hostMqttService(boolean started) {
		ServiceController<MQTTservice> service = Robolectric.buildService(MQTTservice.class).create();
		// Without startCommand no client is built, so no broker is needed.
		if (started)
			service.startCommand(0, 1);
		// Makes any bindService for MQTTservice receive this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTservice.class),
				service.get().onBind(null));
		return service;
	}

	protected ActivityController<ViewOrderActivity> showOrders(int restaurantId) {
		ActivityController<ViewOrderActivity> screen = Robolectric.buildActivity(ViewOrderActivity.class,
				new Intent(app, ViewOrderActivity.class).putExtra("restaurantId", restaurantId)).setup();
		answerRequests();
		return screen;
	}

	/** The row that the list shows for a group (child -1) or one of its detail lines, scrolled to. */
	protected View row(ExpandableListView list, int group, int child) {
		long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		int flat = list.getFlatListPosition(position);
		// Selecting scrolls the row into the laid-out part of the list. After the idle, its child
		// index is its flat position minus the first visible position.
		list.setSelection(flat);
		shadowOf(getMainLooper()).idle();
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	protected String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}

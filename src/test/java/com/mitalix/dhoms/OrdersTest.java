/*
 * Shows ViewOrderActivity for restaurants 1, 2 and 3, whose server replies differ, and reads the
 * list's rows. It checks tabs, row contents, search, accepting and see guest. Each tab click or
 * action starts a request, so answerRequests follows it before the list is read. The push service
 * is hosted for binding but never started, so no broker is involved.
 */
package com.mitalix.dhoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mitalix.dhoms.activity.ViewOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The order screen's tabs, search, accept and "see guest". */
public class OrdersTest extends Harness {
	private ViewOrderActivity screen;
	private ExpandableListView list;

	@Before
	public void hostPush() {
		// The screen binds MQTTservice when it is created; hosting the service here gives that
		// bind a binder.
		hostMqttService(false);
	}

	private void show(int restaurantId) {
		screen = showOrders(restaurantId).get();
		list = (ExpandableListView) screen.findViewById(R.id.list_order);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric records which resource id a drawable was made from, so backgrounds are compared
	 * by id.
	 */
	private int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tabsListTheirStepsOrders() {
		show(1);
		// Restaurant 1's unactioned tab holds three orders. With no auto-expand setting saved, the
		// first group is expanded.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(0));
		// Unactioned orders on show turn the shared ring flag on.
		assertTrue(AppInstance.getInstance().isRingNoiseForUnactionedOrders());
		View anna = row(list, 0, -1);
		// The row joins the guest's name and room number, while Chloe's row below shows the name
		// alone.
		assertEquals("Anna (R-204)", text(anna, R.id.txt_name));
		assertEquals("Mar 07, 2026 09:05", text(anna, R.id.txt_received));
		assertEquals("Cash", text(anna, R.id.txt_payment));
		assertEquals("Bed 12", text(anna, R.id.txt_location));
		assertEquals("Under the palm", text(anna, R.id.txt_location_2));
		assertEquals("$18.50", text(anna, R.id.txt_total));
		assertEquals("#1001", text(anna, R.id.txt_order_id));
		// The status line's drawable marks the tab: unactioned here, accepted and see guest
		// further down.
		assertEquals(R.drawable.bg_status_unactioned, background(anna.findViewById(R.id.bg_status_line)));
		assertEquals(View.VISIBLE, anna.findViewById(R.id.btn_see_guest).getVisibility());
		View lemonade = row(list, 0, 0);
		assertEquals("Lemonade x2", text(lemonade, R.id.txt_name));
		assertEquals("$4.25", text(lemonade, R.id.txt_price));
		assertEquals("No ice", text(lemonade, R.id.txt_note));
		assertEquals("Bruno (U-15)", text(row(list, 1, -1), R.id.txt_name));
		assertEquals("Charge to room", text(row(list, 1, -1), R.id.txt_payment));
		assertEquals("Chloe", text(row(list, 2, -1), R.id.txt_name));

		screen.findViewById(R.id.btn_accepted).performClick();
		answerRequests();
		assertEquals(R.drawable.btn_accepted_selected, background(screen.findViewById(R.id.btn_accepted)));
		assertEquals(R.drawable.btn_unactioned_normal, background(screen.findViewById(R.id.btn_unactioned)));
		View dario = row(list, 0, -1);
		assertEquals("#1004", text(dario, R.id.txt_order_id));
		assertEquals(R.drawable.bg_status_accepted, background(dario.findViewById(R.id.bg_status_line)));
		// Accepted orders hide the accept button; see guest orders keep accept but hide see guest.
		assertEquals(View.GONE, dario.findViewById(R.id.btn_accept).getVisibility());

		screen.findViewById(R.id.btn_see_guest).performClick();
		answerRequests();
		View elena = row(list, 0, -1);
		assertEquals("#1005", text(elena, R.id.txt_order_id));
		assertEquals(R.drawable.bg_status_see_guest, background(elena.findViewById(R.id.bg_status_line)));
		assertEquals(View.VISIBLE, elena.findViewById(R.id.btn_accept).getVisibility());
		assertEquals(View.GONE, elena.findViewById(R.id.btn_see_guest).getVisibility());
	}

	@Test
	public void groupsStayClosedWithoutAutoExpand() {
		prefs.edit().putBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, false).commit();
		show(1);
		assertFalse(list.isGroupExpanded(0));
		assertEquals(View.GONE, row(list, 0, -1).findViewById(R.id.detail_panel).getVisibility());
	}

	@Test
	public void searchFindsByIdOrNameAndClosingRestoresTheList() {
		show(1);
		SearchView search = (SearchView) screen.findViewById(R.id.search_view);
		// Matching ignores case and also checks the order id: "BRU" finds Bruno and "1003" finds
		// Chloe.
		search.setQuery("BRU", false);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Bruno (U-15)", text(row(list, 0, -1), R.id.txt_name));
		search.setQuery("1003", false);
		assertEquals("Chloe", text(row(list, 0, -1), R.id.txt_name));
		search.setQuery("nobody", false);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// Closing the search view restores the tab's full list.
		search.setIconified(true);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void acceptingRemovesTheOrderAndATwiceAcceptedOneIsRefused() {
		show(2);
		View button = row(list, 0, -1).findViewById(R.id.btn_accept);
		// Two clicks before any reply queue two accept requests for the same order. The first
		// succeeds and the second is refused with errorCode3. The second order's accept then
		// succeeds, so the latest toast is still Successful.
		button.performClick();
		button.performClick();
		row(list, 1, -1).findViewById(R.id.btn_accept).performClick();
		answerRequests();
		// Both orders leave the list, and with none unactioned the ring flag goes off.
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(app.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.errorCode3), alertMessage());
		assertFalse(AppInstance.getInstance().isRingNoiseForUnactionedOrders());
		((SearchView) screen.findViewById(R.id.search_view)).setQuery("200", false);
		// Searching 200 finds nothing left in the unactioned tab.
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());

		// The accepted tab loads afresh from the server and now lists #2001 first.
		screen.findViewById(R.id.btn_accepted).performClick();
		answerRequests();
		assertEquals("#2001", text(row(list, 0, -1), R.id.txt_order_id));
	}

	@Test
	public void seeGuestMovesTheOrderToItsTab() {
		show(3);
		// Restaurant 3 has a single unactioned order, 3001; marking it see guest empties the tab
		// and turns the ring flag off.
		row(list, 0, -1).findViewById(R.id.btn_see_guest).performClick();
		answerRequests();
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(app.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
		assertFalse(AppInstance.getInstance().isRingNoiseForUnactionedOrders());
		((SearchView) screen.findViewById(R.id.search_view)).setQuery("3001", false);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());

		// The see guest tab lists that order once its request is answered.
		screen.findViewById(R.id.btn_see_guest).performClick();
		answerRequests();
		assertEquals("#3001", text(row(list, 0, -1), R.id.txt_order_id));
	}
}

/*
 * Backs an expandable list in which each group row is an order and each child row is one of its
 * detail lines. Two lists are kept: originalList holds every order, and orders holds the subset on
 * screen, which filterData rebuilds; all position-based getters read orders. Group rows show the
 * formatted received time, payment, location, total and a status color. The Accept and See Guest
 * buttons send a GET request with the order ID through MyAsyncTask, and a success code removes
 * that order from both lists. The context is cast to MyActivity for dialogs, so it must be one.
 */
package com.mitalix.dhoms.viewadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitalix.dhoms.AppInstance;
import com.mitalix.dhoms.MyConstants;
import com.mitalix.dhoms.R;
import com.mitalix.dhoms.activity.MyActivity;
import com.mitalix.dhoms.model.Order;
import com.mitalix.dhoms.model.OrderDetail;
import com.mitalix.dhoms.utilities.CurrencyUtility;
import com.mitalix.dhoms.utilities.DateTimeUtilities;
import com.mitalix.dhoms.utilities.MyAsyncTask;
import com.mitalix.dhoms.utilities.NetworkUtility;
import com.mitalix.dhoms.utilities.StringUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Shown orders; positions used by the list refer to this list and shift after filtering or
	 * removal.
	 */
	private ArrayList<Order> orders;
	/**
	 * Source for filterData; only a successful accept or see-guest response shrinks it.
	 */
	private ArrayList<Order> originalList;
	private int headerResource;
	private int childResource;
	/**
	 * Becomes true once getGroupView binds a Pending order, and nothing here sets it back to
	 * false; it gates switching off the unactioned-order ring.
	 */
	private boolean isUnactionedOrder = false;

	/**
	 * Both lists are new copies, so removing or filtering inside the adapter leaves the caller's
	 * list unchanged, though the Order objects are shared.
	 */
	public OrderExpandableAdapter(Context context, ArrayList<Order> orders, int headerResource, int childResource) {
		this.context = context;
		this.orders = new ArrayList<Order>();
		this.orders.addAll(orders);
		this.originalList = new ArrayList<Order>();
		this.originalList.addAll(orders);
		this.headerResource = headerResource;
		this.childResource = childResource;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return orders.get(groupPosition).getOrderDetails().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup viewGroup) {
		ChildHolder childHolder = null;
		// A holder is made once per inflated row and kept in its tag, so recycled rows skip the
		// findViewById calls.
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(childResource, null);
			
			childHolder = new ChildHolder();
			childHolder.txtName = (TextView) view.findViewById(R.id.txt_name);
			childHolder.txtPrice = (TextView) view.findViewById(R.id.txt_price);
			childHolder.txtNote = (TextView) view.findViewById(R.id.txt_note);
			
			view.setTag(childHolder);
		}
		else
			childHolder = (ChildHolder) view.getTag();
		
		OrderDetail orderDetail = (OrderDetail) getChild(groupPosition, childPosition);
		// An item "Burger" with quantity 2 shows as "Burger x2".
		String name = orderDetail.getItemName() + " x" + orderDetail.getQty();
		String price = orderDetail.getCurrencySymbol() + CurrencyUtility.formatCurrencyWithNoSymbol(orderDetail.getPrice());
		String note = orderDetail.getNote();
		
		childHolder.txtName.setText(name);
		childHolder.txtPrice.setText(price);
		// The note is cleared explicitly because a recycled row could otherwise keep the previous
		// item's note.
		if(!StringUtilities.isStringIsNullOrEmpty(note))
			childHolder.txtNote.setText(note);
		else
			childHolder.txtNote.setText("");
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return orders.get(groupPosition).getOrderDetails().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orders.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return orders.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getGroupView(final int index, boolean isExpanded, View view,
			ViewGroup viewGroup) {
		GroupHolder groupHolder = null;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent without attaching gives the row the parent's layout
			// parameters.
			view = inflater.inflate(headerResource, viewGroup, false);
			
			groupHolder = new GroupHolder();
			groupHolder.detailPanel = (RelativeLayout) view.findViewById(R.id.detail_panel);
			groupHolder.bgStatusLine = (LinearLayout) view.findViewById(R.id.bg_status_line);
			groupHolder.ivIndicator = (ImageView) view.findViewById(R.id.iv_indicator);
			groupHolder.btnPrint = (Button) view.findViewById(R.id.btn_print);
			groupHolder.btnSeeGuest = (Button) view.findViewById(R.id.btn_see_guest);
			groupHolder.btnAccept = (Button) view.findViewById(R.id.btn_accept);
			groupHolder.txtName = (TextView) view.findViewById(R.id.txt_name);
			groupHolder.txtReceived = (TextView) view.findViewById(R.id.txt_received);
			groupHolder.txtPayment = (TextView) view.findViewById(R.id.txt_payment);
			groupHolder.txtLocation = (TextView) view.findViewById(R.id.txt_location);
			groupHolder.txtOrderId = (TextView) view.findViewById(R.id.txt_order_id);
			groupHolder.txtLocation2 = (TextView) view.findViewById(R.id.txt_location_2);
			groupHolder.txtTotal = (TextView) view.findViewById(R.id.txt_total);
			
			view.setTag(groupHolder);
		}
		else
			groupHolder = (GroupHolder) view.getTag();
		
		final Order order = (Order) getGroup(index);
		String name = order.getName();
		// For name "Ann" and room 12, HOTEL_GUEST gives "Ann (R-12)" and RESIDENT gives "Ann
		// (U-12)"; any other stay type leaves the name alone.
		if(order.getNatureOfStay().equals("HOTEL_GUEST"))
			name += " (R-" + order.getRoomNumber() + ")";
		else if(order.getNatureOfStay().equals("RESIDENT"))
			name += " (U-" + order.getRoomNumber() + ")";
		// The received time must be month-day-year with a 24-hour clock; text that fails to parse
		// leaves date null and the received field empty.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		Date date = null;
		try {
			date = simpleDateFormat.parse(order.getReceivedTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String receivedTime = "";
		if(date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Calendar.MONTH is zero-based, matching convertMonthToString. Month 03, day 7, hour 9
			// and minute 5 render as "Mar 07, <year> 09:05".
			receivedTime = DateTimeUtilities.convertMonthToString(c.get(Calendar.MONTH)) + " " + DateTimeUtilities.addPrefix(c.get(Calendar.DATE)) + ", " + c.get(Calendar.YEAR);
			receivedTime += " ";
			receivedTime += DateTimeUtilities.addPrefix(c.get(Calendar.HOUR_OF_DAY)) + ":" + DateTimeUtilities.addPrefix(c.get(Calendar.MINUTE));
		}
		// The payment method is shown through a string resource of the same name, if one exists
		String payment = "";
		// getIdentifier returns 0 when no such resource exists, and the payment field then stays
		// empty.
		if(context.getResources().getIdentifier(order.getPayment(), "string", context.getPackageName()) != 0)
			payment = context.getString(context.getResources().getIdentifier(order.getPayment(), "string", context.getPackageName()));
		String location = order.getLocation();
		String location2 = "";
		// The second location line holds only the shipping note and is empty when the note is
		// null, empty or "null".
		if(!StringUtilities.isStringIsNullOrEmpty(order.getNoteShipping()))
			location2 += order.getNoteShipping();
		String total = "";
		// Without a usable currency symbol the total is shown as the bare formatted number.
		if(!StringUtilities.isStringIsNullOrEmpty(order.getCurrencySymbol()))
			total = order.getCurrencySymbol() + CurrencyUtility.formatCurrencyWithNoSymbol(order.getTotal());
		else
			total = CurrencyUtility.formatCurrencyWithNoSymbol(order.getTotal());
		String orderId = "#" + order.getOrderId();
		
		groupHolder.txtName.setText(name);
		groupHolder.txtReceived.setText(receivedTime);
		groupHolder.txtPayment.setText(payment);
		groupHolder.txtLocation.setText(location);
		groupHolder.txtTotal.setText(total);
		groupHolder.txtOrderId.setText(orderId);
		groupHolder.txtLocation2.setText(location2);
		
		String stepName = order.getStepName();
		// Trimming lets a step name with surrounding spaces still match. A step that matches none
		// of the three cases keeps whatever buttons and background the recycled row last had.
		stepName = stepName.trim();
		if(stepName.equals("Pending")) {
			groupHolder.btnAccept.setVisibility(View.VISIBLE);
			groupHolder.btnSeeGuest.setVisibility(View.VISIBLE);
			groupHolder.bgStatusLine.setBackgroundResource(R.drawable.bg_status_unactioned);
			isUnactionedOrder = true;
		}
		else if(stepName.equals("Accepted")) {
			groupHolder.btnAccept.setVisibility(View.GONE);
			groupHolder.btnSeeGuest.setVisibility(View.GONE);
			groupHolder.bgStatusLine.setBackgroundResource(R.drawable.bg_status_accepted);
		}
		else if(stepName.equals("SeeGuest")) {
			groupHolder.btnAccept.setVisibility(View.VISIBLE);
			groupHolder.btnSeeGuest.setVisibility(View.GONE);
			groupHolder.bgStatusLine.setBackgroundResource(R.drawable.bg_status_see_guest);
		}
		
		// The detail panel and the arrow icon follow the list's expanded state on each bind.
		if(isExpanded) {
			groupHolder.detailPanel.setVisibility(View.VISIBLE);
			groupHolder.ivIndicator.setImageResource(R.drawable.down_indicator);
		}
		else {
			groupHolder.detailPanel.setVisibility(View.GONE);
			groupHolder.ivIndicator.setImageResource(R.drawable.right_indicator);
		}
		
		// Listeners are reattached on every bind, so a recycled row's buttons act on the order it
		// currently shows.
		final String boundOrderId = order.getOrderId();
		groupHolder.btnPrint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		groupHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAsyncTask myAsyncTask = new MyAsyncTask(context, MyConstants.API_POOLSIDE_ACCEPT_ORDER, "GET", ((MyActivity) context).initProgressDialog(context.getString(R.string.Loading)), true, true);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orderId", boundOrderId));
				myAsyncTask.setParam(params);
				
				// Without a connection only an alert is shown; the task never runs, so the
				// completion listener set below is never called.
				if(NetworkUtility.hasConnection(context))
					myAsyncTask.execute();
				else
					((MyActivity) context).showAlertDialog(context.getString(R.string.Alert), context.getString(R.string.NoInternetConnection));
				
				myAsyncTask.setOnMyTaskComplete(new MyAsyncTask.OnMyTaskComplete() {
					
					@Override
					public void setMyTaskComplete(JSONObject jsonObject) {
						// The result is applied to the order this row was bound to.
						setMyTaskCompleteForAcceptingOrder(jsonObject, order);
					}
				});
			}
		});
		groupHolder.btnSeeGuest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same request flow as Accept, against the see-guest endpoint, with the order ID
				// passed as the "orderId" parameter.
				MyAsyncTask myAsyncTask = new MyAsyncTask(context, MyConstants.API_POOLSIDE_SEE_GUEST, "GET", ((MyActivity) context).initProgressDialog(context.getString(R.string.Loading)), true, true);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orderId", boundOrderId));
				myAsyncTask.setParam(params);
				
				if(NetworkUtility.hasConnection(context))
					myAsyncTask.execute();
				else
					((MyActivity) context).showAlertDialog(context.getString(R.string.Alert), context.getString(R.string.NoInternetConnection));
				
				myAsyncTask.setOnMyTaskComplete(new MyAsyncTask.OnMyTaskComplete() {
					
					@Override
					public void setMyTaskComplete(JSONObject jsonObject) {
						setMyTaskCompleteForSeeGuestOrder(jsonObject, order);
					}
				});
			}
		});
		// Focusable buttons inside a list row would take focus from the row, so they are made
		// non-focusable to keep row clicks expanding and collapsing the group.
		groupHolder.btnPrint.setFocusable(false);
		groupHolder.btnAccept.setFocusable(false);
		groupHolder.btnSeeGuest.setFocusable(false);
		
		return view;
	}

	/**
	 * errCode 0 means success. The order then leaves the shown and the full list, and once the
	 * shown list is empty the unactioned-order ring is switched off, but only if a Pending order was
	 * bound. Any other code shows the string resource "errorCode" plus the code, so 3 looks up
	 * errorCode3, or UnknownError when there is none. A null response shows the maintenance message.
	 */
	private void setMyTaskCompleteForAcceptingOrder(JSONObject jsonObject, Order order) {
		if(jsonObject != null) {
			try {
				// A response without errorStatus or errCode throws here; the exception is only
				// printed and no dialog appears.
				JSONObject errorStatus = jsonObject.getJSONObject("errorStatus");
				int errCode = errorStatus.getInt("errCode");
				if(errCode == 0) {
					// Removed from the shown list and from originalList, so a new search leaves it out.
					orders.remove(order);
					originalList.remove(order);
					notifyDataSetChanged();
					Toast.makeText(context, context.getString(R.string.Successful), Toast.LENGTH_SHORT).show();
					if(isUnactionedOrder)
					{
						if(orders.size() == 0)
							AppInstance.getInstance().setRingNoiseForUnactionedOrders(false);
					}
				}
				else {
					int resID = context.getResources().getIdentifier("errorCode" + errCode, "string", context.getPackageName());
					// UnknownError is formatted with the numeric code as its argument.
					String errorMessage = resID != 0 ? context.getString(resID) : context.getString(R.string.UnknownError, errCode);
					((MyActivity) context).showAlertDialog(context.getString(R.string.Error), errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
			((MyActivity) context).showAlertDialog(context.getString(R.string.Error), context.getString(R.string.WeArePerformingServerMaintenance));
	}
	
	/**
	 * Handles a See Guest response with the same steps as the accept handler: errCode 0 removes
	 * the order from both lists and may switch off the ring, other codes look up errorCodeN, and a
	 * null response shows the maintenance message.
	 */
	private void setMyTaskCompleteForSeeGuestOrder(JSONObject jsonObject, Order order) {
		if(jsonObject != null) {
			try {
				JSONObject errorStatus = jsonObject.getJSONObject("errorStatus");
				int errCode = errorStatus.getInt("errCode");
				if(errCode == 0) {
					orders.remove(order);
					originalList.remove(order);
					notifyDataSetChanged();
					Toast.makeText(context, context.getString(R.string.Successful), Toast.LENGTH_SHORT).show();
					if(isUnactionedOrder)
					{
						if(orders.size() == 0)
							AppInstance.getInstance().setRingNoiseForUnactionedOrders(false);
					}
				}
				else {
					int resID = context.getResources().getIdentifier("errorCode" + errCode, "string", context.getPackageName());
					String errorMessage = resID != 0 ? context.getString(resID) : context.getString(R.string.UnknownError, errCode);
					((MyActivity) context).showAlertDialog(context.getString(R.string.Error), errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
			((MyActivity) context).showAlertDialog(context.getString(R.string.Error), context.getString(R.string.WeArePerformingServerMaintenance));
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Detail rows are display only and do not react to selection.
		return false;
	}
	
	@SuppressLint("DefaultLocale")
	public void filterData(String query) {
		// Only the name is lowercased before matching; the order ID is compared as stored. A query
		// "ab" matches name "Gabe" or an ID containing "ab".
		query = query.toLowerCase();
		
		orders.clear();
		// An empty query restores every order still in originalList.
		if(query.isEmpty())
			orders.addAll(originalList);
		else {
			ArrayList<Order> newList = new ArrayList<Order>();
			for(Order order : originalList) {
				String orderId = order.getOrderId();
				String name = order.getName().toLowerCase();
				
				if(orderId.contains(query) || name.contains(query))
					newList.add(order);
			}
			// When nothing matches, the shown list stays empty after the clear above.
			if(newList.size() > 0)
				orders.addAll(newList);
		}
		// The list redraws from orders, so expanded positions now refer to the filtered list.
		notifyDataSetChanged();
	}
	
	/**
	 * Caches a group row's child views so rebinding only sets text, visibility and listeners.
	 */
	static class GroupHolder {
		LinearLayout bgStatusLine;
		TextView txtName;
		TextView txtReceived;
		TextView txtPayment;
		TextView txtLocation;
		TextView txtOrderId;
		TextView txtLocation2;
		TextView txtTotal;
		ImageView ivIndicator;
		Button btnPrint;
		Button btnSeeGuest;
		Button btnAccept;
		RelativeLayout detailPanel;
	}
	
	/**
	 * Caches a detail row's three text views for reuse when the row is recycled.
	 */
	static class ChildHolder {
		TextView txtName;
		TextView txtPrice;
		TextView txtNote;
	}
}

/*
 * Shows one restaurant's orders in an expandable, searchable list with three tabs, each fetching
 * the same orders endpoint with a different step value alongside the restaurant id from the
 * launching intent. Every fetch ends in setMyTaskCompleteForGettingOrders, whether a tab button,
 * onRestart or an incoming push broadcast started it. That method rebuilds the adapter and, for
 * step 1, records whether unactioned orders exist. The step field is the shared state that both
 * tab highlighting and refreshes follow. On creation the activity starts the bell-noise and MQTT
 * services, binds to the MQTT service in onStart, registers and subscribes to the restaurant's
 * topic over a Messenger, and sends an unsubscribe in onDestroy.
 */
package com.mitalix.dhoms.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.mitalix.dhoms.AppInstance;
import com.mitalix.dhoms.MyConstants;
import com.mitalix.dhoms.R;
import com.mitalix.dhoms.model.Order;
import com.mitalix.dhoms.services.BellNoiseService;
import com.mitalix.dhoms.services.MQTTservice;
import com.mitalix.dhoms.utilities.JSONParser;
import com.mitalix.dhoms.utilities.MyAsyncTask;
import com.mitalix.dhoms.utilities.MyAsyncTask.OnMyTaskComplete;
import com.mitalix.dhoms.utilities.NetworkUtility;
import com.mitalix.dhoms.viewadapter.OrderExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, query-text and close listener, so the tab buttons and the search widget
 * all report back to this class.
 */
public class ViewOrderActivity extends MyActivity implements OnClickListener, OnQueryTextListener, OnCloseListener {
	private Button btnUnactioned;
	private Button btnAccepted;
	private Button btnSeeGuest;
	private ExpandableListView listOrder;
	private SearchView searchView;
	private TextView txtSearchView;
	/**
	 * Initial load started in onCreate; later refreshes use gettingUnactionedOrders or local
	 * tasks, so this reference is not reused.
	 */
	private MyAsyncTask gettingOrders;
	/**
	 * Kept in a field so onRestart and the push receiver can cancel an unactioned fetch that is
	 * still running before starting a new one.
	 */
	private MyAsyncTask gettingUnactionedOrders;
	/**
	 * Replaced on every successful fetch and null until the first one, which is why the search
	 * callbacks check it before filtering.
	 */
	private OrderExpandableAdapter adapter;
	private ImageButton btnSettings;
	private NotificationManager nm;
	
	/**
	 * Taken from the launching intent's restaurantId extra, 0 when it is missing; sent with every
	 * fetch and used to build the MQTT topic.
	 */
	private int restaurantId = 0;
	/**
	 * Step value of the current tab as sent to the server: 1 for unactioned, 2 for accepted, 16
	 * for see guest. It starts at 1 to match the first load.
	 */
	private int step = 1;
	
	// Service handler variables
	private Messenger service = null;
	/**
	 * Passed as replyTo on every message to the MQTT service, so replies reach ServiceHandler,
	 * whose looper is the thread that built this activity.
	 */
	private final Messenger serviceHandler = new Messenger(new ServiceHandler());
	
	// Others
	private int notificationId = 0;
	
	// Bell noise
	private Intent bellNoiseService;
	
	// Intent filter
	private IntentFilter intentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_order);
		btnUnactioned = (Button) findViewById(R.id.btn_unactioned);
		btnAccepted = (Button) findViewById(R.id.btn_accepted);
		btnSeeGuest = (Button) findViewById(R.id.btn_see_guest);
		listOrder = (ExpandableListView) findViewById(R.id.list_order);
		searchView = (SearchView) findViewById(R.id.search_view);
		btnSettings = (ImageButton) findViewById(R.id.btn_settings);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		restaurantId = getIntent().getIntExtra("restaurantId", 0);
		
		// Both group listeners are empty, so expanding or collapsing a group only changes the
		// view.
		listOrder.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
		
		listOrder.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				
			}
		});
		
		// Search view configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the widget to this activity's searchable configuration; the typed text is handled
        // locally by the listener methods, which filter the adapter.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true); // Show the widget iconified by default
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Finds the SearchView's inner text field by its framework id name so its hint and
        // background can be styled; the null check covers the case where that lookup finds no
        // view.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		txtSearchView = (TextView) searchView.findViewById(id);
		if (txtSearchView != null) {
			txtSearchView.setHint(getString(R.string.Search));
			txtSearchView.setBackgroundResource(R.drawable.bg_search_view);
		}
		
		// Get all orders.
		gettingOrders = new MyAsyncTask(this,
				MyConstants.API_POOLSIDE_GET_ORDERS,
				"GET",
				initProgressDialog(getString(R.string.Loading)),
				true,
				true);
		// The request carries restaurantId and step; with step still at 1, this first load shows
		// unactioned orders.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("restaurantId", String.valueOf(restaurantId)));
		params.add(new BasicNameValuePair("step", String.valueOf(step)));
		gettingOrders.setParam(params);
		// Without a connection the task is never executed and only an alert appears; the list
		// stays empty until a later fetch.
		if (NetworkUtility.hasConnection(ViewOrderActivity.this))
			gettingOrders.execute();
		else
			showAlertDialog(getString(R.string.Alert),
					getString(R.string.NoInternetConnection));
		gettingOrders.setOnMyTaskComplete(new OnMyTaskComplete() {
			
			@Override
			public void setMyTaskComplete(JSONObject result) {
				setMyTaskCompleteForGettingOrders(result);
			}
		});
		
		btnUnactioned.setOnClickListener(this);
		btnAccepted.setOnClickListener(this);
		btnSeeGuest.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		
		// Action for myReceiver, which is registered in onResume and unregistered in onPause, so
		// pushes are handled here only while the activity is in the foreground.
		intentFilter = new IntentFilter("com.mitalix.poolsideoms.RECEIVERS");
		
		bellNoiseService = new Intent(ViewOrderActivity.this, BellNoiseService.class);
		// Started rather than bound, so it keeps running until onDestroy stops it.
		startService(bellNoiseService);
		
		Intent mqttIntent = new Intent(this, MQTTservice.class);
		// Started here so the service already exists when onStart binds with flags 0, which does
		// not create a missing service.
		startService(mqttIntent);
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		Intent serviceIntent = new Intent(this, MQTTservice.class);
		// A successful bind delivers onServiceConnected, which registers this activity and
		// subscribes to the restaurant topic.
		bindService(serviceIntent, serviceConnection, 0);
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bellNoiseService != null)
			stopService(bellNoiseService);
		unbindService(serviceConnection);
		
		// unsubscribe
		String topic = MyConstants.CHANNEL_PUB.replace("[restaurant_id]", String.valueOf(restaurantId));
		Bundle data = new Bundle();
		data.putCharSequence("topic", topic);
		// Message code 10 carries the topic; ServiceHandler accepts and ignores replies with this
		// code.
		Message toService = Message.obtain(null, 10);
		toService.setData(data);
		toService.replyTo = serviceHandler;
		try {
			// service is still null if the connection was never established, and then nothing is
			// sent.
			if (service != null)
				service.send(toService);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listens for in-app preference updates; the matching unregister calls in onPause keep
		// both receivers tied to the foreground state.
		LocalBroadcastManager.getInstance(this).registerReceiver(message,
		        new IntentFilter(MyConstants.MESSAGE_RECEIVED_ACTION));
		registerReceiver(myReceiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(message);
		unregisterReceiver(myReceiver);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the activity always returns to the unactioned tab and reloads it, first
		// cancelling any unactioned fetch still running so only the newest result updates the
		// list.
		if (step != 1) {
			step = 1;
			setBackgroundForMenu(true, false, false);
		}
		if (gettingUnactionedOrders != null) {
			if (gettingUnactionedOrders.getStatus() == AsyncTask.Status.RUNNING)
				gettingUnactionedOrders.cancel(true);
		}
		// Get all unactioned orders
		gettingUnactionedOrders = new MyAsyncTask(this,
				MyConstants.API_POOLSIDE_GET_ORDERS,
				"GET",
				initProgressDialog(getString(R.string.Loading)),
				true,
				true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("restaurantId", String.valueOf(restaurantId)));
		params.add(new BasicNameValuePair("step", String.valueOf(step)));
		gettingUnactionedOrders.setParam(params);
		if (NetworkUtility.hasConnection(ViewOrderActivity.this))
			gettingUnactionedOrders.execute();
		else
			showAlertDialog(getString(R.string.Alert),
					getString(R.string.NoInternetConnection));
		gettingUnactionedOrders.setOnMyTaskComplete(new OnMyTaskComplete() {
			
			@Override
			public void setMyTaskComplete(JSONObject result) {
				setMyTaskCompleteForGettingOrders(result);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab clears the search text, changes step and highlighting only if the tab actually
		// changes, then fetches that step's orders; every result goes through
		// setMyTaskCompleteForGettingOrders.
		switch (v.getId()) {
		case R.id.btn_unactioned:
			txtSearchView.setText("");
			if (step != 1) {
				step = 1;
				setBackgroundForMenu(true, false, false);
			}
			// Get all unactioned orders
			gettingUnactionedOrders = new MyAsyncTask(this,
					MyConstants.API_POOLSIDE_GET_ORDERS,
					"GET",
					initProgressDialog(getString(R.string.Loading)),
					true,
					true);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("restaurantId", String.valueOf(restaurantId)));
			params.add(new BasicNameValuePair("step", String.valueOf(step)));
			gettingUnactionedOrders.setParam(params);
			if (NetworkUtility.hasConnection(ViewOrderActivity.this))
				gettingUnactionedOrders.execute();
			else
				showAlertDialog(getString(R.string.Alert),
						getString(R.string.NoInternetConnection));
			gettingUnactionedOrders.setOnMyTaskComplete(new OnMyTaskComplete() {
				
				@Override
				public void setMyTaskComplete(JSONObject result) {
					setMyTaskCompleteForGettingOrders(result);
				}
			});
			break;
		case R.id.btn_accepted:
			txtSearchView.setText("");
			if (step != 2) {
				step = 2;
				setBackgroundForMenu(false, true, false);
			}
			// Get all accepted orders
			MyAsyncTask gettingAcceptedOrders = new MyAsyncTask(this,
					MyConstants.API_POOLSIDE_GET_ORDERS,
					"GET",
					initProgressDialog(getString(R.string.Loading)),
					true,
					true);
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("restaurantId", String.valueOf(restaurantId)));
			params2.add(new BasicNameValuePair("step", String.valueOf(step)));
			gettingAcceptedOrders.setParam(params2);
			if (NetworkUtility.hasConnection(ViewOrderActivity.this))
				gettingAcceptedOrders.execute();
			else
				showAlertDialog(getString(R.string.Alert),
						getString(R.string.NoInternetConnection));
			gettingAcceptedOrders.setOnMyTaskComplete(new OnMyTaskComplete() {
				
				@Override
				public void setMyTaskComplete(JSONObject result) {
					setMyTaskCompleteForGettingOrders(result);
				}
			});
			break;
		case R.id.btn_see_guest:
			txtSearchView.setText("");
			if (step != 16) {
				step = 16;
				setBackgroundForMenu(false, false, true);
			}
			// Get all "see guest" orders
			MyAsyncTask gettingSeeGuestOrders = new MyAsyncTask(this,
					MyConstants.API_POOLSIDE_GET_ORDERS,
					"GET",
					initProgressDialog(getString(R.string.Loading)),
					true,
					true);
			List<NameValuePair> params3 = new ArrayList<NameValuePair>();
			params3.add(new BasicNameValuePair("restaurantId", String.valueOf(restaurantId)));
			params3.add(new BasicNameValuePair("step", String.valueOf(step)));
			gettingSeeGuestOrders.setParam(params3);
			if (NetworkUtility.hasConnection(ViewOrderActivity.this))
				gettingSeeGuestOrders.execute();
			else
				showAlertDialog(getString(R.string.Alert),
						getString(R.string.NoInternetConnection));
			gettingSeeGuestOrders.setOnMyTaskComplete(new OnMyTaskComplete() {
				
				@Override
				public void setMyTaskComplete(JSONObject result) {
					setMyTaskCompleteForGettingOrders(result);
				}
			});
			break;
		case R.id.btn_settings:
			startActivity(new Intent(ViewOrderActivity.this, SettingsActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Expects a JSON object with errorStatus.errCode, where 0 means success and the orders are
	 * parsed into a fresh adapter. A null result shows the maintenance message, and a
	 * JSONException, such as a missing errorStatus, is only logged.
	 */
	private void setMyTaskCompleteForGettingOrders(JSONObject result) {
		if (result != null) {
			try {
				JSONObject errorStatus = result.getJSONObject("errorStatus");
				int errCode = errorStatus.getInt("errCode");
				if (errCode == 0) {
					ArrayList<Order> listOrders = JSONParser.parseJSONObjectToListOrders(result);
					adapter = new OrderExpandableAdapter(ViewOrderActivity.this,
							listOrders,
							R.layout.order_group_item,
							R.layout.order_child_item);
					listOrder.setAdapter(adapter);
					expandAll();
					// Only the unactioned tab updates the shared ring flag: true when at least one
					// order came back, false for an empty list. The accepted and see-guest tabs
					// leave the flag as it was.
					if (step == 1) {
						if (listOrders.size() > 0)
							AppInstance.getInstance().setRingNoiseForUnactionedOrders(true);
						else
							AppInstance.getInstance().setRingNoiseForUnactionedOrders(false);
					}
				} else {
					// Error text is looked up by resource name, e.g. errCode 7 looks for the
					// string errorCode7. When no such resource exists, getIdentifier returns 0 and
					// the generic UnknownError message is formatted with the code instead.
					int idError = getResources().getIdentifier("errorCode"+errCode, "string", getPackageName());
					if (idError != 0) {
						String errorMessage = getString(getResources().getIdentifier("errorCode"+errCode, "string", getPackageName()));
						showAlertDialog(getString(R.string.Error),
	        					errorMessage);
					} else
						showAlertDialog(getString(R.string.Error),
								getString(R.string.UnknownError, errCode));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showAlertDialog(getString(R.string.Error),
					getString(R.string.WeArePerformingServerMaintenance));
		}
	}
	
	private void expandAll() {
		// The preference defaults to true, so new lists open expanded unless the user turned this
		// off; when it is off, groups are left as the adapter presents them.
		boolean automaticallyExpandOrders = prefs.getBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, true);
		if (automaticallyExpandOrders) {
	    	for (int i=0; i < adapter.getGroupCount(); i++) { 
	    		listOrder.expandGroup(i); 
	    	} 
		}
    }
	
	/**
	 * Every caller passes exactly one flag as true. The selected button gets its selected drawable
	 * and white text, and the others get their normal drawable and red text.
	 */
	private void setBackgroundForMenu(boolean unactioned, boolean accepted, boolean seeGuest) {
		if (unactioned) {
			btnUnactioned.setBackgroundResource(R.drawable.btn_unactioned_selected);
			btnUnactioned.setTextColor(getResources().getColor(R.color.white));
		} else {
			btnUnactioned.setBackgroundResource(R.drawable.btn_unactioned_normal);
			btnUnactioned.setTextColor(getResources().getColor(R.color.red));
		}
		if (accepted) {
			btnAccepted.setBackgroundResource(R.drawable.btn_accepted_selected);
			btnAccepted.setTextColor(getResources().getColor(R.color.white));
		} else {
			btnAccepted.setBackgroundResource(R.drawable.btn_accepted_normal);
			btnAccepted.setTextColor(getResources().getColor(R.color.red));
		}
		if (seeGuest) {
			btnSeeGuest.setBackgroundResource(R.drawable.btn_see_guest_selected);
			btnSeeGuest.setTextColor(getResources().getColor(R.color.white));
		} else {
			btnSeeGuest.setBackgroundResource(R.drawable.btn_see_guest_normal);
			btnSeeGuest.setTextColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public boolean onClose() {
		// Closing the search resets the filter to the full list and reapplies the auto-expand
		// preference to the regrouped rows.
		if (adapter != null) {
			adapter.filterData("");
			expandAll();
		}
		// Returning false lets the SearchView carry out its default close behavior as well.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (adapter != null) {
			adapter.filterData(newText);
			expandAll();
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (adapter != null) {
			adapter.filterData(query);
			expandAll();
		}
		// Returning false leaves the SearchView free to perform its default submit handling after
		// the local filter is applied.
		return false;
	}
	
	class ServiceHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// Replies with codes 0, 1, 2 and 10 are accepted and ignored; any other code falls
			// through to the default Handler handling.
			switch (msg.what) {
			case 0:
			case 1:
			case 2:
			case 10:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Wraps the binder so messages can be sent; the field stays null until this runs,
			// which onDestroy checks.
			service = new Messenger(binder);
			
			// Set the context 
			Bundle data = new Bundle();
			// Message code 0 registers this activity's name with the service. It is sent before
			// the code 1 subscription message, so the two always go out in that order on connect.
			data.putCharSequence("intentname", "com.mitalix.poolsideoms.activity.ViewOrderActivity");
			Message msg = Message.obtain(null, 0);
			msg.setData(data);
			msg.replyTo = serviceHandler;
			try {
				service.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			// Subscribe to this restaurant's order topic
			String topic = MyConstants.CHANNEL_PUB.replace("[restaurant_id]", String.valueOf(restaurantId));
			data = new Bundle();
			data.putCharSequence("topic", topic);
			msg = Message.obtain(null, 1);
			msg.setData(data);
			msg.replyTo = serviceHandler;
			try {
				service.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(MyConstants.TAG, "Subscribe failed with exception:" + e.getMessage());
			}
		}
		
	};
	
	// Broadcast receiver for push notifications
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String topic = intent.getStringExtra("topic");
			// The broadcast must carry a message extra, because message.toString() below throws if
			// it is missing.
			String message = intent.getStringExtra("message");
			
			// Both preferences default to true, so sound and vibration are on unless the user
			// turned them off.
			boolean vibrate = prefs.getBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, true);
			boolean bellNoise = prefs.getBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, true);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ViewOrderActivity.this);
			builder
				.setAutoCancel(true)
				.setContentTitle(topic)
				.setContentText(message.toString())
				.setSmallIcon(R.drawable.icon_poolsideoms);
			Notification notification = builder.build();
			// The sound is the raw orangie resource, addressed by an android.resource URI built
			// from the package name and the resource id.
			if (bellNoise) {
				notification.sound = Uri.parse("android.resource://"
		    			+getPackageName()+"/"+R.raw.orangie);
			}
			if (vibrate) {
				// Android vibration pattern: no initial delay, vibrate 100 ms, pause 200 ms,
				// vibrate 300 ms.
				notification.vibrate = new long[]{0, 100, 200, 300};
			}
			// notificationId never changes from 0, so a new push replaces any notification still
			// showing instead of adding another.
			nm.notify(notificationId, notification);
			// A push always switches to the unactioned tab and refetches it, cancelling a running
			// unactioned fetch first, as onRestart does.
			if (step != 1) {
				step = 1;
				setBackgroundForMenu(true, false, false);
			}
			if (gettingUnactionedOrders != null) {
				if (gettingUnactionedOrders.getStatus() == AsyncTask.Status.RUNNING)
					gettingUnactionedOrders.cancel(true);
			}
			gettingUnactionedOrders = new MyAsyncTask(ViewOrderActivity.this,
					MyConstants.API_POOLSIDE_GET_ORDERS,
					"GET",
					initProgressDialog(getString(R.string.Loading)),
					true,
					true);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("restaurantId", String.valueOf(restaurantId)));
			params.add(new BasicNameValuePair("step", String.valueOf(step)));
			gettingUnactionedOrders.setParam(params);
			if (NetworkUtility.hasConnection(ViewOrderActivity.this))
				gettingUnactionedOrders.execute();
			else
				showAlertDialog(getString(R.string.Alert),
						getString(R.string.NoInternetConnection));
			gettingUnactionedOrders.setOnMyTaskComplete(new OnMyTaskComplete() {
				
				@Override
				public void setMyTaskComplete(JSONObject result) {
					// The notification is removed as soon as the refreshed list arrives, whether
					// or not the response reports an error.
					nm.cancel(notificationId);
					setMyTaskCompleteForGettingOrders(result);
				}
			});
			// For an ordered broadcast this stops delivery to lower-priority receivers, so a push
			// shown here is not handled again elsewhere.
			abortBroadcast();
		}
	};
	
	/**
	 * Handles the local broadcast that carries a changed preference. Only the auto-expand key is
	 * acted on, and its new value arrives as the string true or false.
	 */
	private BroadcastReceiver message = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Bundle bundle = intent.getExtras();
            String extra = bundle.getString(MyConstants.MESSAGE_EXTRA);
            if (extra.equals(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS)) {
                String pref = bundle.getString(MyConstants.MESSAGE_UPDATE);
                boolean automaticallyExpandOrders = Boolean.parseBoolean(pref);
                // Applies the new setting to every current group at once, expanding all of them or
                // collapsing all of them.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                	if (automaticallyExpandOrders)
                		listOrder.expandGroup(i);
                	else
                		listOrder.collapseGroup(i);
                }
            }
        }
    };
    
    /**
     * Builds a notification that reopens ViewOrderActivity when tapped. As an inner class it reads
     * prefs, restaurantId and nm from the enclosing activity instance.
     */
    public class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String topic = intent.getStringExtra("topic");
			String message = intent.getStringExtra("message");
			
			boolean vibrate = prefs.getBoolean("vibrateOnNewOrders", true);
			boolean bellNoise = prefs.getBoolean("bellNoiseForUnactionedOrders", true);
			
			Intent notificationIntent = new Intent(context, ViewOrderActivity.class);
			notificationIntent.putExtra("restaurantId", restaurantId);
			// The pending intent carries restaurantId, so the activity it opens loads the same
			// restaurant.
			PendingIntent pIntent = PendingIntent.getActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK, notificationIntent, 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder
				.setAutoCancel(true)
				.setContentIntent(pIntent)
				.setContentTitle(topic)
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher);
			Notification notification = builder.build();
			if (bellNoise) {
				notification.sound = Uri.parse("android.resource://"
		    			+context.getPackageName()+"/"+R.raw.orangie);
			}
			if (vibrate) {
				notification.vibrate = new long[]{0, 100, 200, 300};
			}
			// Uses id 0, the same value as notificationId, so this notification and the one
			// myReceiver posts replace each other.
			nm.notify(0, notification);
		}
    	
    }
}

/*
 * Needs a broker reachable at MyConstants.HOST and PORT. A separate publisher client sends
 * messages, and a started MQTTservice receives and broadcasts them. The order screen or the app's
 * receiver then reacts with reloads and notifications. Subscriptions reach the broker
 * asynchronously, so push republishes until the broadcast shows. Tests that expect silence publish
 * on the silent topic first, then push a control topic.
 */
package com.mitalix.dhoms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.widget.ExpandableListView;

import com.mitalix.dhoms.activity.ViewOrderActivity;
import com.mitalix.dhoms.services.MQTTservice;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** New-order messages from the broker (mosquitto) reach the order screen or a notification. */
public class PushTest extends Harness {
	private MqttClient publisher;
	private ServiceController<MQTTservice> service;
	private ActivityController<ViewOrderActivity> screen;
	private NotificationManager nm;

	@Before
	public void connect() throws Exception {
		// A client of its own, so test messages travel on a connection separate from the
		// service's.
		publisher = new MqttClient("tcp://" + MyConstants.HOST + ":" + MyConstants.PORT, MqttClient.generateClientId(), new MemoryPersistence());
		publisher.connect();
		service = hostMqttService(true);
		// Showing the screen also makes it ask the service for restaurant 1's topic.
		screen = showOrders(1);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void disconnect() throws Exception {
		// Destroying the service disconnects its client, so the next test starts without this
		// test's subscriptions.
		service.destroy();
		publisher.disconnect();
	}

	/**
	 * Publishes until the app broadcasts the message (the subscription may still be on its way to
	 * the broker, which drops what comes before it), then lets the receivers take it.
	 */
	private void push(String topic, String message) throws Exception {
		boolean broadcast = false;
		// Up to 400 looks, 50 ms apart (about 20 seconds), publishing again every 20 looks (about
		// once a second) until the message is seen.
		for (int look = 0; look < 400; look++) {
			// QoS 0 and not retained, so a copy that arrives before the subscription is lost;
			// hence the repeats.
			if (look % 20 == 0 && !broadcast)
				publisher.publish(topic, message.getBytes(), 0, false);
			Thread.sleep(50);
			// The service's broadcast is queued on the main looper; idling delivers it to the
			// receivers.
			shadowOf(getMainLooper()).idle();
			// Returns one round after the broadcast is seen, so that round's idle lets the
			// receivers finish with it.
			if (broadcast)
				return;
			for (Intent sent : shadowOf(app).getBroadcastIntents())
				broadcast |= topic.equals(sent.getStringExtra("topic")) && message.equals(sent.getStringExtra("message"));
		}
		fail("no broadcast from " + topic);
	}

	/** Subscribes MQTTservice to a topic the way the order screen asks it to. */
	private void subscribe(String topic) throws Exception {
		subscribe(service, topic);
	}

	private void subscribe(ServiceController<MQTTservice> service, String topic) throws Exception {
		// What 1 is the service's subscribe request, with the topic under "topic".
		Message subscribe = Message.obtain(null, 1);
		Bundle data = new Bundle();
		data.putCharSequence("topic", topic);
		subscribe.setData(data);
		new Messenger(service.get().onBind(null)).send(subscribe);
		// The Messenger posts to the service's handler on the main looper, so idling carries out
		// the subscription.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void theShowingScreenNotifiesReloadsUnactionedAndUnsubscribesWhenDestroyed() throws Exception {
		ViewOrderActivity activity = screen.get();
		// The screen moves to the accepted tab first, so the test can see the push switch it back
		// to unactioned.
		activity.findViewById(R.id.btn_accepted).performClick();
		answerRequests();

		push("poolside/orders/1", "New order 1");
		// While the screen shows, the push raises a notification, which answering the reload then
		// clears.
		assertEquals("New order 1", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("restaurantId", 0));
		answerRequests();
		assertEquals(0, shadowOf(nm).size());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_order);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals(R.drawable.btn_unactioned_selected, shadowOf(activity.findViewById(R.id.btn_unactioned).getBackground()).getCreatedFromResId());

		// Once the screen is destroyed, topic 99 serves as the control topic.
		screen.pause().stop().destroy();
		subscribe("poolside/orders/99");
		shadowOf(app).clearBroadcastIntents();
		// Published once, before the control message and on the same publisher connection. The
		// check relies on the broker delivering in publish order: had the service kept restaurant
		// 1's topic, this broadcast would come no later than Control's.
		publisher.publish("poolside/orders/1", "After".getBytes(), 0, false);
		push("poolside/orders/99", "Control");
		for (Intent broadcast : shadowOf(app).getBroadcastIntents())
			assertEquals("poolside/orders/99", broadcast.getStringExtra("topic"));
	}

	@Test
	public void inTheBackgroundTheReceiverNotifiesAsTheSettingsSay() throws Exception {
		// Paused and stopped, the screen leaves the message to the app's receiver.
		screen.pause().stop();
		push("poolside/orders/1", "New order 2");
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals("poolside/orders/1", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ViewOrderActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(1, opens.getIntExtra("restaurantId", 0));
		assertEquals("android.resource://com.mitalix.dhoms/" + R.raw.orangie, notification.sound.toString());
		assertTrue(notification.vibrate.length > 0);
		// Any wake lock taken for the notification has been released by the time push returns.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// With both settings off, the next notification carries neither sound nor vibration.
		prefs.edit().putBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, false)
				.putBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, false).commit();
		// Restaurant 2 is not the screen's, so its topic is subscribed here; that notification
		// opens restaurant 2.
		subscribe("poolside/orders/2");
		push("poolside/orders/2", "New order 3");
		notification = shadowOf(nm).getNotification(0);
		assertEquals("New order 3", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("restaurantId", 0));
		assertNull(notification.sound);
		assertNull(notification.vibrate);
	}

	@Test
	public void aServiceDestroyedWhileItConnectsKeepsNoSubscription() throws Exception {
		ServiceController<MQTTservice> gone = Robolectric.buildService(MQTTservice.class).create();
		// Threads alive before startCommand, so the connecting thread can be singled out by
		// difference.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		gone.startCommand(0, 1);
		// The one thread that startCommand opens is the one that connects; it is waited for below.
		Set<Thread> connecting = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		connecting.removeAll(before);
		// Sent before the connecting thread is waited for, so the topic may be recorded before or
		// after the connection opens; the test checks that destroy leaves it unsubscribed either
		// way.
		subscribe(gone, "poolside/orders/98");
		gone.destroy();
		for (Thread thread : connecting)
			thread.join(10000);
		// The control topic goes through the service from setup, not through the destroyed one.
		subscribe("poolside/orders/99");
		publisher.publish("poolside/orders/98", "Gone".getBytes(), 0, false);
		push("poolside/orders/99", "Control");
		for (Intent broadcast : shadowOf(app).getBroadcastIntents())
			assertEquals("poolside/orders/99", broadcast.getStringExtra("topic"));
	}

	@Test
	public void aScreenClosedBeforeThePushServiceConnectsEndsCleanly() {
		// Created, started, stopped and destroyed without idling the main looper, so the screen is
		// gone before any posted work runs; the test passes if no step throws.
		Robolectric.buildActivity(ViewOrderActivity.class, new Intent(app, ViewOrderActivity.class).putExtra("restaurantId", 1))
				.create().start().stop().destroy();
	}
}

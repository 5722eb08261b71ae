/*
 * Keeps one broker client per service instance and a set of wanted topics. Three parties share
 * them under the service's lock: the binder's handler on the main thread, the connecting thread
 * and onDestroy. onStartCommand builds the client and opens the connection on its own thread.
 * Topics asked for in the meantime are only recorded, and connect subscribes all of them once it
 * succeeds.
 */
package com.mitalix.dhoms.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.mitalix.dhoms.MyConstants;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Holds the connection to the message broker. Clients bind with a Messenger and send 0 (announce
 * themselves, data "intentname"), 1 (subscribe, data "topic") or 10 (unsubscribe, data "topic").
 * Each message that arrives is passed on as the ordered broadcast ACTION_RECEIVERS.
 */
public class MQTTservice extends Service implements MqttCallback {
	public static final String ACTION_RECEIVERS = "com.mitalix.poolsideoms.RECEIVERS";

	private MqttClient client;
	/**
	 * Topics asked for; those asked for before the connection is up are subscribed once it is.
	 */
	private final Set<String> topics = new LinkedHashSet<String>();
	/** Set by onDestroy, under the same lock as the topics. */
	private boolean destroyed;
	private final Messenger messenger = new Messenger(new IncomingHandler());

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The client is built only once, and later start commands leave it alone; if construction
		// throws, client stays null and the next start tries again.
		if (client == null) {
			try {
				client = new MqttClient("tcp://" + MyConstants.HOST + ":" + MyConstants.PORT,
						MqttClient.generateClientId(), new MemoryPersistence());
				client.setCallback(this);
				// connect blocks until the broker answers, so it runs off the main thread that
				// delivers start commands.
				new Thread(new Runnable() {
					@Override
					public void run() {
						connect();
					}
				}).start();
			} catch (MqttException e) {
				Log.d(MyConstants.TAG, "Client failed: " + e.getMessage());
			}
		}
		// Asks Android to recreate the service after it is killed; a recreated instance builds a
		// new client here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		// Set before disconnecting, under the lock that connect takes. A connect still opening
		// then sees the flag and disconnects itself. A connect that has already subscribed is
		// disconnected here instead.
		destroyed = true;
		disconnect();
	}

	private void connect() {
		try {
			client.connect();
			synchronized (this) {
				// A service destroyed while its connection was being opened keeps none.
				if (destroyed)
					disconnect();
				else
					for (String topic : topics)
						client.subscribe(topic);
			}
		} catch (MqttException e) {
			Log.d(MyConstants.TAG, "Connect failed: " + e.getMessage());
		}
	}

	private void disconnect() {
		try {
			if (client != null && client.isConnected())
				client.disconnect();
		} catch (MqttException e) {
			Log.d(MyConstants.TAG, "Disconnect failed: " + e.getMessage());
		}
	}

	/**
	 * Records the topic even while disconnected. The set ignores a duplicate, but while connected
	 * the broker is asked again for it.
	 */
	private synchronized void subscribe(String topic) throws MqttException {
		topics.add(topic);
		if (client != null && client.isConnected())
			client.subscribe(topic);
	}

	/**
	 * Removing the topic also keeps a later connect from subscribing it.
	 */
	private synchronized void unsubscribe(String topic) throws MqttException {
		topics.remove(topic);
		if (client != null && client.isConnected())
			client.unsubscribe(topic);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// The restaurant id stands where CHANNEL_PUB has its bracketed token.
		int place = MyConstants.CHANNEL_PUB.indexOf("[restaurant_id]");
		Intent intent = new Intent(ACTION_RECEIVERS);
		intent.putExtra("topic", topic);
		intent.putExtra("message", new String(message.getPayload()));
		// Everything from that index to the end of the topic must be digits, or parseInt throws;
		// the tests' topic poolside/orders/1 gives 1.
		intent.putExtra("restaurantId", Integer.parseInt(topic.substring(place)));
		// Ordered, so receivers take it one after another by priority, and any of them can stop it
		// from reaching the rest.
		sendOrderedBroadcast(intent, null);
	}

	@Override
	public void connectionLost(Throwable cause) {
		Log.d(MyConstants.TAG, "Connection lost: " + cause.getMessage());
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Read for every message, so it is null for a message that carries no topic, such as
			// the what 0 announcement.
			String topic = msg.getData().getString("topic");
			try {
				switch (msg.what) {
				case 0:
					// The client announces itself; nothing more is needed from it.
					break;
				case 1:
					// Runs on the main looper; the synchronized subscribe waits while connect
					// holds the lock to subscribe the recorded topics.
					subscribe(topic);
					break;
				case 10:
					unsubscribe(topic);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} catch (MqttException e) {
				// Only logged; the sender gets no reply either way.
				Log.d(MyConstants.TAG, "Subscription change failed: " + e.getMessage());
			}
		}
	}
}

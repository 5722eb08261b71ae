/*
 * Runs one timed check on the main looper for as long as the service lives. Each check reads the
 * bell setting and the shared ring flag, plays the sound when both are on, and then schedules the
 * next check. Creation starts the cycle and destruction cancels it.
 */
package com.mitalix.dhoms.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.mitalix.dhoms.AppInstance;
import com.mitalix.dhoms.MyConstants;
import com.mitalix.dhoms.R;

/**
 * The order bell: while it runs, it plays R.raw.orangie once every BELL_INTERVAL_MILLIS when
 * unactioned orders are shown (AppInstance's ring flag) and the bell setting is on.
 */
public class BellNoiseService extends Service {
	public static final long BELL_INTERVAL_MILLIS = 10000;

	private final Handler handler = new Handler();

	private final Runnable ring = new Runnable() {
		@Override
		public void run() {
			// Read on every tick, not once, so a changed setting takes effect at the next tick; a
			// missing value counts as on.
			boolean bellNoise = getSharedPreferences(MyConstants.POOLSIDE_OMS_PREFS, MODE_PRIVATE)
					.getBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, true);
			if (bellNoise && AppInstance.getInstance().isRingNoiseForUnactionedOrders()) {
				// A new player is made for each ring and released when the sound ends; create
				// gives null when the sound cannot be prepared, and that tick is then silent.
				MediaPlayer player = MediaPlayer.create(BellNoiseService.this, R.raw.orangie);
				if (player != null) {
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					player.start();
				}
			}
			// Posted again whether or not it rang, so the check keeps running until onDestroy
			// removes it.
			handler.postDelayed(this, BELL_INTERVAL_MILLIS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(ring, BELL_INTERVAL_MILLIS);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(ring);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

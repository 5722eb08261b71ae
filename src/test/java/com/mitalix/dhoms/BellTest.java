/*
 * Drives BellNoiseService on Robolectric's paused main looper, advancing the clock one interval at
 * a time. Each MediaPlayer the service creates counts as one ring. The test goes through four
 * stages: flag off, flag on by showing unactioned orders, setting off, and service destroyed.
 */
package com.mitalix.dhoms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.mitalix.dhoms.services.BellNoiseService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The bell rings while unactioned orders are listed and the bell setting is on. */
public class BellTest extends Harness {
	private final List<MediaPlayer> rings = new ArrayList<MediaPlayer>();

	/**
	 * Advancing the clock by exactly one interval runs exactly one tick of the service.
	 */
	private void waitOneInterval() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(BellNoiseService.BELL_INTERVAL_MILLIS));
	}

	@Test
	public void ringsOnlyWhileFlagAndSettingAreOn() {
		// The host's part: the sound's length, which a device would read from the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mitalix.dhoms/" + R.raw.orangie),
				new ShadowMediaPlayer.MediaInfo(400, 0));
		// Every player the service creates is recorded, so the size of the list counts the rings.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(player));
		ServiceController<BellNoiseService> bell = Robolectric.buildService(BellNoiseService.class).create();
		waitOneInterval();
		// Harness clears the ring flag before each test, so the first tick is silent.
		assertEquals(0, rings.size());

		// The order screen binds MQTTservice, so the host binding comes first; showing restaurant
		// 1's unactioned orders turns the ring flag on.
		hostMqttService(false);
		showOrders(1);
		waitOneInterval();
		assertEquals(1, rings.size());
		assertTrue(rings.get(0).isPlaying());
		waitOneInterval();
		assertEquals(2, rings.size());

		prefs.edit().putBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, false).commit();
		waitOneInterval();
		assertEquals(2, rings.size());

		prefs.edit().putBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, true).commit();
		// The setting is back on, so any silence after destroy comes only from the removed
		// callback.
		bell.destroy();
		waitOneInterval();
		assertEquals(2, rings.size());
	}
}

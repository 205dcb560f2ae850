/*
 * Drives the ChangeTimezone service under Robolectric with the default zone pinned to
 * Europe/Paris. It checks that a KEY_TIMEZONE extra becomes the JVM default only once 100 ms of
 * main-looper time have passed, after which the service stops itself. An intent without that key,
 * and a later null intent, must leave both the zone and the running service alone.
 */
package tw.com.ks.timezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeTimezoneTest {
	/**
	 * Built with each test instance, before startInParis runs, so restoreZone can give back the
	 * zone this test found; TimeZone.setDefault changes the whole process.
	 */
	private final TimeZone before = TimeZone.getDefault();

	@Before
	public void startInParis() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(before);
	}

	private ChangeTimezone start(Intent intent) {
		ChangeTimezone service = Robolectric.buildService(ChangeTimezone.class, intent)
				.create().startCommand(0, 1).get();
		// At 99 ms the change must still be pending; the next 1 ms step brings the total to 100
		// ms, by which it must have happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		return service;
	}

	@Test
	public void setsTheZoneAfterTheDelayAndStops() {
		ChangeTimezone service = start(new Intent().putExtra("KEY_TIMEZONE", "Asia/Kolkata"));
		assertEquals("Asia/Kolkata", TimeZone.getDefault().getID());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withoutTheZoneDoesNothing() {
		ChangeTimezone service = start(new Intent().putExtra("OTHER", 1));
		service.onStartCommand(null, 0, 2); // a sticky restart after the process was killed
		assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		// Without a zone the service must not stop itself.
		assertFalse(shadowOf(service).isStoppedBySelf());
	}
}

/*
 * Checks that RunShortcut sets the KEY_TIMEZONE extra as the JVM default zone, toasts the zone's
 * long name and finishes at once. An intent without extras must only finish, changing neither the
 * zone nor the toast. Every test's zone change is undone afterwards.
 */
package tw.com.ks.timezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunShortcutTest {
	private final TimeZone before = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(before);
	}

	private RunShortcut start(Intent intent) {
		return Robolectric.buildActivity(RunShortcut.class, intent).setup().get();
	}

	@Test
	public void setsTheShortcutsZoneAndToastsItsName() {
		Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), RunShortcut.class)
				.putExtra("KEY_TIMEZONE", "Asia/Tokyo");
		assertTrue(start(shortcut).isFinishing());
		assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
		// The toast uses the zone's long display name, so Asia/Tokyo gives Japan Standard Time.
		assertEquals("Time zone set to Japan Standard Time", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutExtrasOnlyCloses() {
		// Set explicitly so the unchanged zone can be told apart from the host's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		assertTrue(start(new Intent()).isFinishing());
		assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		assertNull(ShadowToast.getLatestToast());
	}
}

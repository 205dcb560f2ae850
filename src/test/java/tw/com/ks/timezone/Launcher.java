/*
 * A manual harness rather than an assertion test. It opens the SetShortcut picker with a
 * create-shortcut request, prints every row's name and GMT text, and taps the row matching the
 * zone system property. It then prints the returned shortcut and replays it through RunShortcut,
 * showing the toast and the new default zone. A zone with no matching row ends the run with a
 * message.
 */
package tw.com.ks.timezone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric the way a launcher does:
 * mvn -q test -Dtest=Launcher -Dzone=Asia/Tokyo
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() {
		String zone = System.getProperty("zone", "Asia/Taipei");
		SetShortcut picker = Robolectric.buildActivity(SetShortcut.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView list = picker.findViewById(R.id.select_timezone_list);
		// Rows are matched by display name, so the zone ID is first turned into the name the list
		// shows, for example Asia/Tokyo to Tokyo.
		String name = picker.getTimezoneName(zone);
		// -1 means no row matched; if several rows share the name, the last one is tapped.
		int tapped = -1;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String rowName = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
			System.out.println(rowName + "  "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
			if (rowName.equals(name)) {
				tapped = i;
			}
		}
		if (tapped < 0) {
			System.out.println("The list holds no zone " + zone);
			return;
		}
		// In the default mode the tap sets the installer intent as the activity result, which
		// shadowOf reads back below.
		list.performItemClick(list.getAdapter().getView(tapped, null, list), tapped, tapped);

		Intent installer = shadowOf(picker).getResultIntent();
		Intent shortcut = installer.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		System.out.println("Shortcut: " + installer.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)
				+ " -> " + shortcut.getComponent().getClassName()
				+ " KEY_TIMEZONE=" + shortcut.getStringExtra("KEY_TIMEZONE"));

		// Replaying the shortcut changes the JVM default zone, and this harness never restores it.
		Robolectric.buildActivity(RunShortcut.class, shortcut).setup();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Time zone now: " + TimeZone.getDefault().getID());
	}
}

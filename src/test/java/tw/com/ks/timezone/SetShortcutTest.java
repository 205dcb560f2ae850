/*
 * Exercises the SetShortcut picker in three modes, chosen by a boolean extra on the
 * ACTION_CREATE_SHORTCUT intent. By default the tapped zone comes back as the activity result, and
 * with KEY_USE_BROADCAST it is broadcast as INSTALL_SHORTCUT. With KEY_MULTISELECT taps toggle
 * checkboxes, clean clears them and submit broadcasts one intent per ticked zone. Helpers find
 * rows by display name through freshly built adapter views and read broadcasts recorded by the
 * application shadow. Every intent must carry the name, a RunShortcut intent holding the zone ID,
 * and the launch icon.
 */
package tw.com.ks.timezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetShortcutTest {
	private SetShortcut activity;
	private ListView list;

	private void open(String flag) {
		Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		if (flag != null) {
			intent.putExtra(flag, true);
		}
		activity = Robolectric.buildActivity(SetShortcut.class, intent).setup().get();
		list = activity.findViewById(R.id.select_timezone_list);
	}

	/**
	 * Compares each row's display name and fails the test, naming the missing row, instead of
	 * returning -1.
	 */
	private int row(String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text(i, false).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Builds a fresh row with no convertView each time, so it shows the adapter's current state,
	 * such as ticks.
	 */
	private View view(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Tries the app's own text ids first, then the platform's android.R ids, so either row layout
	 * works.
	 */
	private String text(int position, boolean gmt) {
		View row = view(position);
		TextView text = row.findViewById(gmt ? R.id.text2 : R.id.text1);
		if (text == null) {
			text = row.findViewById(gmt ? android.R.id.text2 : android.R.id.text1);
		}
		return text.getText().toString();
	}

	private void tap(String name) {
		int position = row(name);
		list.performItemClick(view(position), position, position);
	}

	private boolean ticked(String name) {
		return ((CheckBox) view(row(name)).findViewById(R.id.checkbox1)).isChecked();
	}

	private List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private static void assertShortcut(Intent installer, String name, String zone) {
		assertEquals(name, installer.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = installer.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(RunShortcut.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(zone, shortcut.getStringExtra("KEY_TIMEZONE"));
		Intent.ShortcutIconResource icon = installer.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// Compared by resource name, which does not change when resource ids are regenerated.
		assertEquals("tw.com.ks.timezone:drawable/launch_icon", icon.resourceName);
	}

	@Test
	public void listsZonesWithGmtOffsetsAndReturnsTheTappedShortcut() {
		open(null);
		assertEquals(View.GONE, activity.findViewById(R.id.multiselect_button).getVisibility());
		assertEquals("GMT+8:00", text(row("Taipei"), true));
		assertEquals("GMT+5:30", text(row("New Delhi"), true));
		assertEquals("GMT-3:00", text(row("Buenos Aires"), true));
		// getTimezoneName must give the same name the rows show, since rows are found by that
		// name.
		assertEquals("Tokyo", activity.getTimezoneName("Asia/Tokyo"));

		tap("Taipei");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertShortcut(shadowOf(activity).getResultIntent(), "Taipei", "Asia/Taipei");
		assertTrue(activity.isFinishing());
		// The default mode only returns a result; nothing may be broadcast.
		assertTrue(broadcasts().isEmpty());
	}

	@Test
	public void broadcastsTheTappedShortcutAndCloses() {
		open("KEY_USE_BROADCAST");
		tap("Kathmandu");
		assertEquals(1, broadcasts().size());
		Intent installer = broadcasts().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", installer.getAction());
		assertShortcut(installer, "Kathmandu", "Asia/Kathmandu");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void multiselectTicksCleansAndSubmitsOneBroadcastPerTickedZone() {
		open("KEY_MULTISELECT");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.multiselect_button).getVisibility());
		tap("Taipei");
		tap("Tokyo");
		tap("Paris");
		// A second tap on Tokyo unticks it, leaving Taipei and Paris ticked.
		tap("Tokyo");
		assertTrue(ticked("Taipei"));
		assertFalse(ticked("Tokyo"));
		assertTrue(ticked("Paris"));
		// In multiselect mode taps alone never close the picker.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.clean_btn).performClick();
		assertFalse(ticked("Taipei"));
		assertFalse(ticked("Paris"));

		tap("Taipei");
		tap("Paris");
		activity.findViewById(R.id.submit_btn).performClick();
		assertEquals(2, broadcasts().size());
		// Paris comes first although Taipei was ticked first, so broadcast order does not follow
		// tap order.
		assertShortcut(broadcasts().get(0), "Paris", "Europe/Paris");
		assertShortcut(broadcasts().get(1), "Taipei", "Asia/Taipei");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void multiselectSubmitWithNothingTickedSendsNone() {
		open("KEY_MULTISELECT");
		activity.findViewById(R.id.submit_btn).performClick();
		assertTrue(broadcasts().isEmpty());
		// Submit closes the picker even when nothing is ticked.
		assertTrue(activity.isFinishing());
	}
}

package tw.com.ks.timezone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetShortcutTest {
	@Test
	public void opens() {
		SetShortcut a = Robolectric.buildActivity(SetShortcut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView l = a.findViewById(R.id.select_timezone_list);
		assertEquals(34, l.getAdapter().getCount());
		assertEquals("Taipei", a.getTimezoneName("Asia/Taipei"));
	}
}

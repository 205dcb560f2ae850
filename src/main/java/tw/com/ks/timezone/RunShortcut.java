/*
 * Activity that a created shortcut launches. In onCreate it applies the zone ID from the
 * KEY_TIMEZONE extra through AlarmManager, shows a toast with that zone's display name in the
 * device locale, and finishes at once.
 */
package tw.com.ks.timezone;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Locale;
import java.util.TimeZone;

public class RunShortcut extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doSetTimezone();
        finish();
    }
    
    private void doSetTimezone() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !bundle.isEmpty()) {
			String timezoneToSet = bundle.getString("KEY_TIMEZONE");
			// The ID is already held in a local variable, so clearing the extras does not affect
			// the set call or the toast below.
			bundle.clear();
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarm.setTimeZone(timezoneToSet);
			Toast.makeText(RunShortcut.this, 
					getString(
							R.string.set_timezone_succeed, 
							TimeZone.getTimeZone(timezoneToSet)
								.getDisplayName(
										Locale.getDefault())), 
					Toast.LENGTH_SHORT).show();
		}
    }
}

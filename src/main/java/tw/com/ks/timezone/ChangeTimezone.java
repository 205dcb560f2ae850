/*
 * Service that takes a zone ID from the start intent's KEY_TIMEZONE extra, applies it through
 * AlarmManager about 100 ms later on its main-thread handler, and then stops itself. The default
 * zone ID is logged before and after the change.
 */
package tw.com.ks.timezone;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.TimeZone;

public class ChangeTimezone extends Service {
	private Handler handler = new Handler();
	private String setToTimezone = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Bundle bundle = (intent != null) ? intent.getExtras() : null;
		if (bundle != null && !bundle.isEmpty()) {
			setToTimezone = bundle.getString("KEY_TIMEZONE");
			if (setToTimezone != null) {
				// The runnable reads the field when it runs, so if a second start arrives before
				// the delay ends, both posted runs apply the newest ID.
				handler.postDelayed(setTimezone, 100);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removing the pending runnable stops a queued change from reaching AlarmManager after the
		// service is destroyed.
		handler.removeCallbacks(setTimezone);
		super.onDestroy();
	}

	private Runnable setTimezone = new Runnable() {
		public void run() {
			Log.i("KS_TIMEZONE", 
					TimeZone.getDefault().getID());
			
			AlarmManager alarm = (AlarmManager) 
					getSystemService(Context.ALARM_SERVICE);
			alarm.setTimeZone(setToTimezone);
			Log.i("KS_TIMEZONE", 
					TimeZone.getDefault().getID());
			
			ChangeTimezone.this.stopSelf();
		}
	};
}

/*
 * Activity that lists the timezone elements from the timezones XML resource and turns a chosen ID
 * into a launcher shortcut that starts RunShortcut. Launch extras pick the mode. In single-select
 * mode, a tap either returns the shortcut intent as this activity's result or broadcasts an
 * install request. In multiselect mode, taps toggle flags in multiselectArray, and submit
 * broadcasts one install per checked zone. Both list adapters read the parallel ID and name lists,
 * which showListView must fill before any row is drawn.
 */
package tw.com.ks.timezone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class SetShortcut extends Activity {
	/**
	 * One hour in milliseconds (3,600,000), the divisor that timeZoneId2Gmt uses to get whole
	 * hours from an offset.
	 */
	private static final int HOURS_1 = 1000 * 60 * 60;
	public LinearLayout adLayout;
	public AdView adView;
	private boolean useBroadcast = false;
	private boolean useMultiselect = false;
	/**
	 * timeZoneIDs and timeZoneNames are parallel lists: index i in each comes from the same
	 * element, in document order.
	 */
	private ArrayList<String> timeZoneIDs;
	private ArrayList<String> timeZoneNames;
	private MultiselectItemAdapter multiselectListAdapter;
	/**
	 * Holds one flag per index in timeZoneIDs. It is created only in multiselect mode, so the
	 * multiselect adapter, listener and buttons rely on useMultiselect being true.
	 */
	private ArrayList<Boolean> multiselectArray;
	private Button submitButton;
	private Button clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_shortcut);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !bundle.isEmpty()) {
			// A missing key reads as false, so a launch without extras gives single-select,
			// result-returning mode.
			useMultiselect = bundle.getBoolean("KEY_MULTISELECT");
			useBroadcast = bundle.getBoolean("KEY_USE_BROADCAST");
		}
		
		LinearLayout multiselectButtons = (LinearLayout) 
				findViewById(R.id.multiselect_button);
		if (useMultiselect) {
			multiselectButtons.setVisibility(View.VISIBLE);
			submitButton = (Button) findViewById(R.id.submit_btn);
			clearButton = (Button) findViewById(R.id.clean_btn);
			
			// Submit and clear share one listener, which tells them apart by view ID.
			submitButton.setOnClickListener(buttonClick);
			clearButton.setOnClickListener(buttonClick);
		} else {
			multiselectButtons.setVisibility(View.GONE);
		}
		
		
		adLayout = (LinearLayout)findViewById(R.id.ad);
		adView = new AdView(this, AdSize.BANNER, 
				getString(R.string.admob_unit_id));
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());

		showListView();
	}

	@Override
	protected void onDestroy() {
		// adView is always created in onCreate, so it exists by the time onDestroy runs.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Scans the resource from the start on every call. It returns the second attribute of the
	 * first element whose tag name ends with "timezone" and whose first attribute equals keyId. It
	 * returns null if nothing matches or parsing fails. Attributes are read by position, not by
	 * name.
	 */
	public String getTimezoneName(String keyId) {
		XmlResourceParser xrp = getResources().getXml(R.xml.timezones);

		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().endsWith("timezone")) {
						if (xrp.getAttributeValue(0).equals(keyId)) {
							return xrp.getAttributeValue(1);
						}
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

				} else if (xrp.getEventType() == XmlResourceParser.TEXT) {

				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the parser on every path, including the early return of a
			// match.
			xrp.close();
		}
		return null;
	}

	private void showListView() {
		XmlResourceParser xrp = getResources().getXml(R.xml.timezones);

		// Fresh lists are made on each call, so a repeat call replaces the entries instead of
		// appending duplicates.
		timeZoneIDs = new ArrayList<String>();
		timeZoneNames = new ArrayList<String>();
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().endsWith("timezone")) {
						timeZoneIDs.add(xrp.getAttributeValue(0));
						timeZoneNames.add(xrp.getAttributeValue(1));
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

				} else if (xrp.getEventType() == XmlResourceParser.TEXT) {

				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}

		// Both adapters are built, but only the one matching the mode is attached.
		ItemAdapter listAdapter = new ItemAdapter(this);
		
		multiselectListAdapter = new MultiselectItemAdapter(this);
		ListView timeZoneList = (ListView) findViewById(R.id.select_timezone_list);
		if (useMultiselect) {
			// One false entry is added per ID, so checkbox state lines up with list positions.
			multiselectArray = new ArrayList<Boolean>();
			for (int i = 0; i < timeZoneIDs.size(); i ++) {
				multiselectArray.add(false);
			}
			timeZoneList.setAdapter(multiselectListAdapter);
			timeZoneList.setOnItemClickListener(timeZoneMultiselect);
		} else {
			timeZoneList.setAdapter(listAdapter);
			timeZoneList.setOnItemClickListener(timeZoneClick);
		}
	}

	public class ItemAdapter extends BaseAdapter {
        private Context mContext;
 
        public ItemAdapter(Context c) {
            mContext = c;
        }
 
        public int getCount() {
            // The row count comes from the ID list, so timeZoneNames must have the same length for
            // getView to stay in range.
            return timeZoneIDs.size();
        }
 
        public Object getItem(int position) {
            // The position itself is returned as the item; click handlers look the data up in the
            // lists by position.
            return position;
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        private class ViewHolder {
        	TextView name;
        	TextView gmt;
		}
 
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so inflating and finding
            // views happen only once per row view.
            if (convertView == null) { 
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                		android.R.layout.simple_list_item_2, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView
                		.findViewById(android.R.id.text1);
                holder.gmt = (TextView) convertView
                		.findViewById(android.R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
 
            holder.name.setText(timeZoneNames.get(position));
            // The GMT text is recomputed every time a row binds, using the offset at that moment.
            holder.gmt.setText(
            		timeZoneId2Gmt(timeZoneIDs.get(position)));
            	
            
            return convertView;
        }
    }
	
	public class MultiselectItemAdapter extends BaseAdapter {
        private Context mContext;
 
        public MultiselectItemAdapter(Context c) {
            mContext = c;
        }
 
        public int getCount() {
            return timeZoneIDs.size();
        }
 
        public Object getItem(int position) {
            return position;
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        private class ViewHolder {
        	TextView name;
        	TextView gmt;
        	CheckBox checkbox;
		}
 
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) { 
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                		R.layout.multiselect_list, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView
                		.findViewById(R.id.text1);
                holder.gmt = (TextView) convertView
                		.findViewById(R.id.text2);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
 
            holder.name.setText(timeZoneNames.get(position));
            holder.gmt.setText(
            		timeZoneId2Gmt(timeZoneIDs.get(position)));
            // The checkbox is always set from multiselectArray, so a recycled row does not keep
            // the tick of the row it showed before. Toggling goes through the item click listener,
            // not through the checkbox.
            if (multiselectArray.get(position)) {
            	holder.checkbox.setChecked(true);
            } else {
            	holder.checkbox.setChecked(false);
            }
            
            return convertView;
        }
    }

	/**
	 * Builds an intent that starts RunShortcut with the zone in KEY_TIMEZONE. It wraps that intent
	 * with a name and icon as the shortcut extras, returns the result as RESULT_OK to the caller
	 * that started this activity, and finishes.
	 */
	private void set(String timeZone) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(getApplicationContext(), RunShortcut.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("KEY_TIMEZONE", timeZone);
		shortcutIntent.putExtras(bundle);

		Intent shortCutInstaller = new Intent();
		shortCutInstaller.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent);
		// The label comes from getTimezoneName, so it is null when the ID has no matching XML
		// element.
		shortCutInstaller.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getTimezoneName(timeZone));
		shortCutInstaller.putExtra(
				Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(SetShortcut.this,
						R.drawable.launch_icon));

		SetShortcut.this.setResult(RESULT_OK, shortCutInstaller);
		finish();
	}

	/**
	 * Carries the same shortcut payload as set, but sends it as a launcher install broadcast and
	 * does not finish. This lets the multiselect submit call it once per checked zone.
	 */
	private void setByBroadcast(String timeZone) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(getApplicationContext(), RunShortcut.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("KEY_TIMEZONE", timeZone);
		shortcutIntent.putExtras(bundle);

		Intent shortCutInstaller = new Intent();
		shortCutInstaller.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent);
		shortCutInstaller.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getTimezoneName(timeZone));
		shortCutInstaller.putExtra(
				Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(SetShortcut.this,
						R.drawable.launch_icon));
		shortCutInstaller.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(shortCutInstaller);
	}

	private AdapterView.OnItemClickListener timeZoneClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The raw ID is toasted before either path runs. The broadcast path finishes here; set
			// finishes on its own.
			Toast.makeText(
					SetShortcut.this,
					timeZoneIDs.get(position),
					Toast.LENGTH_SHORT).show();
			if (useBroadcast) {
				setByBroadcast(timeZoneIDs.get(position));
				finish();
			} else {
				set(timeZoneIDs.get(position));
			}
		}
	};
	
	private AdapterView.OnItemClickListener timeZoneMultiselect = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Flips the flag at the tapped position, then redraws so the rows re-bind their
			// checkboxes.
			if (multiselectArray.get(position)) {
				multiselectArray.set(position, false);
			} else {
				multiselectArray.set(position, true);
			}
			multiselectListAdapter.notifyDataSetChanged();
		}
	};
	
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.submit_btn:
				// One install broadcast is sent per checked zone, in list order. With nothing
				// checked, the activity just finishes.
				for (int i = 0; i < multiselectArray.size(); i ++) {
					if (multiselectArray.get(i)) {
						setByBroadcast(timeZoneIDs.get(i));
					}
				}
				finish();
				break;

			case R.id.clean_btn:
				for (int i = 0; i < multiselectArray.size(); i ++) {
					multiselectArray.set(i, false);
				}
				multiselectListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Formats the zone's current UTC offset. For example, +5:30 gives offset 19,800,000;
	 * 19,800,000 / 3,600,000 = 5 hours; 19,800,000 / 60,000 = 330, and 330 % 60 = 30, so the
	 * result is "GMT+5:30". An offset of −3:30 gives "GMT-3:30", and zero gives "GMT+0:00".
	 */
	private String timeZoneId2Gmt(String zoneId) {
		TimeZone tz = TimeZone.getTimeZone(zoneId);
		// The offset is taken at the current instant, so it includes daylight saving time when
		// that is in effect.
		int offset = tz.getOffset(Calendar.getInstance().getTimeInMillis());
		int offsetAbs = Math.abs(offset);

		StringBuilder builder = new StringBuilder();
		builder.append("GMT");
		if (offset < 0) {
			builder.append('-');
		} else {
			builder.append('+');
		}
		// Hours are not zero-padded; only minutes below 10 get a leading zero.
		builder.append(offsetAbs / HOURS_1);
		builder.append(':');
		int min = offsetAbs / 60000;
		min %= 60;
		if (min < 10) {
			builder.append('0');
		}
		builder.append(min);
		return builder.toString();
	}
}

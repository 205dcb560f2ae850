// Stand-in for the old AdMob SDK's AdView, which no registry serves: a plain,
// empty view that loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	// Nothing was loaded, so there is nothing to release.
	public void destroy() {
	}
}

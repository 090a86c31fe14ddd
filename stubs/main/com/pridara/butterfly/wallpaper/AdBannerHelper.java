// Stand-in for the ad network's banner, which is not available here: it shows no ad.
package com.pridara.butterfly.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {
	private AdBannerHelper() {
	}

	public static void showBanner(Activity activity, LinearLayout adLayout) {
	}
}

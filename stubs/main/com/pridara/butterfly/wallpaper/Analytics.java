// Stand-in for the app's analytics service, which is not available here: it logs each event.
package com.pridara.butterfly.wallpaper;

import android.util.Log;

public final class Analytics {
	private Analytics() {
	}

	public static void trackEvent(String category, String action) {
		Log.i("Analytics", category + " / " + action);
	}

	public static void trackEvent(String category, String action, String label) {
		Log.i("Analytics", category + " / " + action + " / " + label);
	}
}

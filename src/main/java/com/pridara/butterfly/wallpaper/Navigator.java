/*
 * Starts an app screen from the given activity; callers build the Intent themselves.
 */
package com.pridara.butterfly.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public final class Navigator {
	private Navigator() {
	}

	public static void navigate(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}

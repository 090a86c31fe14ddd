package com.pridara.butterfly.wallpaper;

import android.content.Context;

/**
 * The app's settings.
 */
public final class AppConfig {
	private AppConfig() {
	}

	/** The theme resource id the app runs with, as the manifest gives it. */
	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}
}

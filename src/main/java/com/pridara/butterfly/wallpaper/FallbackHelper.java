package com.pridara.butterfly.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Fallbacks for setting a wallpaper where the "set picture as" chooser cannot be used.
 */
public final class FallbackHelper {
	/**
	 * Whether the system's wallpaper picker opens when no app takes ACTION_ATTACH_DATA. Off: the
	 * photo the user picked is then set directly instead.
	 */
	static boolean pickerFallback = false;

	private FallbackHelper() {
	}

	/** Whether the photo can be attached to another app through the chooser (Gingerbread on). */
	public static boolean canAttach() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isAvailable() {
		return pickerFallback;
	}

	/** Opens the system's wallpaper picker. */
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}

package com.pridara.butterfly.wallpaper;

import android.os.Build;

/**
 * Device checks made from android.os.Build.
 */
public final class DeviceChecks {
	private DeviceChecks() {
	}

	/** Amazon's Fire devices do not let apps set the wallpaper. */
	public static boolean isRestricted() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}

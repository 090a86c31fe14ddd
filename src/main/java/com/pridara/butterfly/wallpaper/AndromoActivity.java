package com.pridara.butterfly.wallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the index screens: lays out the screen, shows the banner when the ad policy allows it,
 * sets the title bar and, with no navigation drawer, lists the app's screens in the options menu.
 */
public abstract class AndromoActivity extends Activity {

	/**
	 * Decides whether advertisements are shown: only for a real ad network, never for "none".
	 */
	public static class AdPolicy {
		public boolean isAllowed(Activity activity, String network) {
			return !TextUtils.isEmpty(network) && !"none".equals(network);
		}
	}

	protected abstract boolean hasNavigationDrawer();

	/** Class names of the screens that the navigation leads to. */
	public abstract String[] getNavigationClasses();

	protected abstract String getSubtitle();

	protected abstract String getActivityTitle();

	protected abstract boolean shouldShowAds();

	protected abstract void setMainLayout();

	/** Subclasses call this first, then hand their banner layout to AdBannerHelper. */
	public void showBannerAd() {
	}

	protected void setupTitle(int titleResId) {
		setTitle(titleResId);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setSubtitle(getSubtitle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainLayout();
		if (shouldShowAds())
			showBannerAd();
	}

	/** Without a navigation drawer, the menu lists each screen under its manifest title. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!hasNavigationDrawer()) {
			String[] classes = getNavigationClasses();
			PackageManager packageManager = getPackageManager();
			for (int i = 0; i < classes.length; i++) {
				try {
					CharSequence title = packageManager.getActivityInfo(
							new ComponentName(this, classes[i]), 0).loadLabel(packageManager);
					menu.add(Menu.NONE, i, i, title);
				} catch (PackageManager.NameNotFoundException e) {
					// not a screen of this app, leave it out
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String[] classes = getNavigationClasses();
		int index = item.getItemId();
		if (!hasNavigationDrawer() && index >= 0 && index < classes.length) {
			Navigator.navigate(this, new Intent().setClassName(this, classes[index]));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

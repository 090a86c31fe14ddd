/*
 * Starts the app as a launcher would, from the package's launch intent, and waits until every
 * laid-out thumbnail has loaded. It then draws the window into a PNG, prints a summary of title,
 * subtitle, photo count and columns, and checks that the first screen is Gallery163948 with three
 * photos. Native graphics mode is used so that drawing the window renders its pixels.
 */
package com.pridara.butterfly.wallpaper;

import static com.pridara.butterfly.wallpaper.GalleryScreensTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as Android would, through its launch intent, saves a picture of the
 * screen to target/start-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void theLauncherScreenOpensWithItsPhotoGrid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the launch intent's component, so the test follows
		// whatever the manifest marks as the launcher.
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		RecyclerView grid = screen.findViewById(R.id.recycler);
		// True once each child cell's thumbnail has a drawable; with no children it is true at
		// once.
		idleUntil(() -> {
			for (int i = 0; i < grid.getChildCount(); i++)
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null)
					return false;
			return true;
		});

		View window = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder is not there.
		try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + screen.getClass().getSimpleName() + ": \"" + screen.getTitle() + "\" / \""
				+ screen.getActionBar().getSubtitle() + "\", " + grid.getChildCount() + " photos in "
				+ ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount()
				+ " columns; picture in target/start-screen.png");

		assertEquals(Gallery163948.class, screen.getClass());
		assertEquals(3, grid.getChildCount());
	}
}

/*
 * Robolectric tests across the app: menu navigation from one gallery screen to the next, the image
 * cache's load-once behaviour, the check that stops a bound-again view getting an old photo, the
 * ad policy, the asset provider failing on an unknown path, and the wallpaper failure toast. The
 * cache tests share the ImageCache singleton, so each one empties it first.
 */
package com.pridara.butterfly.wallpaper;

import static com.pridara.butterfly.wallpaper.GalleryScreensTest.idle;
import static com.pridara.butterfly.wallpaper.GalleryScreensTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Navigation between the galleries, and the rules that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * A real bundled asset of the first gallery, used both as the cache key and as the path the
	 * loader decodes.
	 */
	private static final String PHOTO = "Gallery163948/gallery_837441_693820_163948/butterfly_1.jpg";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void optionsMenuListsTheGalleriesByTitleAndOpensTheChosenOne() {
		Activity butterflies = Robolectric.buildActivity(Gallery163948.class).setup().get();
		Menu menu = shadowOf(butterflies).getOptionsMenu();
		int[] titles = {R.string.Gallery163948_activity_title, R.string.Gallery163949_activity_title,
				R.string.Gallery163965_activity_title};
		// The menu holds one item per navigation class, in order, each titled with that screen's
		// manifest label, so the three gallery titles appear at positions 0 to 2.
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++)
			assertEquals(app.getString(titles[i]), menu.getItem(i).getTitle().toString());

		// Item id 1 is the second navigation class, so the click must start Gallery163949, and
		// that started intent then builds the screen.
		assertTrue(shadowOf(butterflies).clickMenuItem(1));
		Intent second = shadowOf(butterflies).getNextStartedActivity();
		assertEquals(Gallery163949.class.getName(), second.getComponent().getClassName());
		Activity moths = Robolectric.buildActivity(Gallery163949.class, second).setup().get();
		assertEquals(3, ((RecyclerView) moths.findViewById(R.id.recycler)).getAdapter().getItemCount());

		assertTrue(shadowOf(moths).clickMenuItem(2));
		assertEquals(Gallery163965.class.getName(), shadowOf(moths).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCacheMissLoadsThePhotoOnceAndLaterCallsHit() throws Exception {
		ImageView view = new ImageView(app);
		ImageLoadTask load = loadWithNothingCached(view);
		// The task runs on the thread pool, so the test polls until it has finished and its
		// onPostExecute has run on the main looper.
		idleUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED);
		Drawable shown = view.getDrawable();
		assertNotNull(shown);
		// onPostExecute clears the tag once it sets the image, so a null tag shows the view
		// stopped waiting.
		assertNull(view.getTag());

		ImageLoadTask again = new ImageLoadTask(view, PHOTO);
		// The second request hits the cache: the same drawable comes back and the new task is
		// never executed, so it stays PENDING.
		assertSame(shown, ImageCache.getInstance(app).getBitmap(PHOTO, again));
		assertEquals(AsyncTask.Status.PENDING, again.getStatus());
	}

	@Test
	public void aRecycledViewIsNotGivenThePhotoItNoLongerWaitsFor() throws Exception {
		ImageView view = new ImageView(app);
		ImageLoadTask load = loadWithNothingCached(view);
		view.setTag("another photo"); // the view is bound again before the load ends
		idleUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED);
		// The tag no longer names PHOTO, so onPostExecute leaves the view alone, but
		// doInBackground still put the decoded image into the cache.
		assertNull(view.getDrawable());
		assertEquals("another photo", view.getTag());
		assertNotNull(ImageCache.getInstance(app).images.get(PHOTO));
	}

	/** Binds the view to PHOTO, as the grid's adapter does, with nothing in the cache. */
	private ImageLoadTask loadWithNothingCached(ImageView view) {
		// Earlier tests may have filled the process-wide cache, so evicting everything guarantees
		// a miss.
		ImageCache.getInstance(app).images.evictAll();
		view.setTag(PHOTO);
		ImageLoadTask load = new ImageLoadTask(view, PHOTO);
		assertNull(ImageCache.getInstance(app).getBitmap(PHOTO, load));
		return load;
	}

	@Test
	public void adsAreAllowedOnlyForARealNetwork() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		assertFalse(new AndromoActivity.AdPolicy().isAllowed(activity, "none"));
		assertTrue(new AndromoActivity.AdPolicy().isAllowed(activity, "admob"));
	}

	@Test(expected = FileNotFoundException.class)
	public void sharingAPathThatNamesNoAssetFails() throws Exception {
		app.getContentResolver().openInputStream(Uri.parse(
				"content://com.pridara.butterfly.wallpaper.provider.FileAssetProvider/Gallery163948/none.jpg"));
	}

	@Test
	public void aPhotoThatCannotBeReadShowsTheFailureToastAndNoSuccessLater() {
		Gallery163948 screen = Robolectric.buildActivity(Gallery163948.class).setup().get();
		// setWallpaper is called reflectively with a path that names no asset. The failure toast
		// must appear, and a later wallpaper-changed broadcast must not add a success toast, so
		// the count stays at one.
		ReflectionHelpers.callInstanceMethod(screen, "setWallpaper",
				ClassParameter.from(String.class, "Gallery163948/none.jpg"));
		assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}

/*
 * Parameterized Robolectric tests that run each of the three gallery index screens through its
 * jobs. These cover grid sizing, the long-press menu, opening a photo, sharing, saving and
 * offering a wallpaper, the storage-permission flow and the fallbacks used when no app answers the
 * chooser. A fresh screen is opened from the gallery number before each test, and helpers reach
 * into the grid's view holders and fill context menus by hand. idle and idleUntil are shared with
 * the other test classes for running the main looper and waiting on background loads.
 */
package com.pridara.butterfly.wallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of each gallery screen, run through that screen's own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryScreensTest {
	@Parameters(name = "Gallery{0}")
	public static List<Object[]> galleries() {
		// Each row is a gallery number, and class, resource and asset names are built from it:
		// 163949 gives Gallery163949, Gallery163949_photo_files and folder
		// Gallery163949/gallery_837441_693820_163949/.
		return Arrays.asList(new Object[][] {{"163948"}, {"163949"}, {"163965"}});
	}

	private final String gallery;
	private final Application app = RuntimeEnvironment.getApplication();
	private AndromoActivity screen;

	public GalleryScreensTest(String gallery) {
		this.gallery = gallery;
	}

	@Before
	public void openScreen() throws Exception {
		// The class is looked up by name from the gallery number, so one test body serves all
		// three screens.
		screen = (AndromoActivity) open("Gallery" + gallery, null);
	}

	@Test
	public void opensWithTitleSubtitleNoBannerAndAGridOfItsPhotos() throws Exception {
		assertEquals(app.getString(id("string", "_activity_title")), screen.getTitle());
		assertEquals("Photo Index", screen.getActionBar().getSubtitle());
		// Ads are off for these screens, so the banner container must stay empty.
		assertFalse(screen.shouldShowAds());
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.contentAdLayout)).getChildCount());

		RecyclerView grid = screen.findViewById(R.id.recycler);
		// 320 x 470 display: a cell is a third of 320, 106, and 320 / 106 rounds up to 4 columns
		assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		assertEquals(3, grid.getAdapter().getItemCount());
		// Thumbnails decode on a background pool, so the test waits for position 2 to have a
		// drawable before checking every position.
		idleUntil(() -> thumbnail(2).getDrawable() != null);
		for (int position = 0; position < 3; position++) {
			// On the default display each cell is 80 pixels wide, and its pixel at (1,1) must
			// equal the decoded asset's at the same position, so the right photo sits in the right
			// cell.
			assertEquals(80, thumbnail(position).getLayoutParams().width);
			assertEquals(assetColour(position), colour(thumbnail(position).getDrawable()));
		}
	}

	@Test
	public void columnsAreAThirdOfTheShorterSideStretchedToFillTheWidth() throws Exception {
		// A third of the 1080 side is 360: 1080/360 gives 3 columns of 360. With 1920 wide,
		// 1920/360 is 5.33, rounded up to 6 columns of 1920/6 = 320.
		assertGrid("w1080dp-h1920dp", 3, 360);
		assertGrid("w1920dp-h1080dp", 6, 320);
	}

	@Test
	public void longPressOffersWallpaperAndShareOfThatPhoto() {
		// Group 1 is the wallpaper item and group 3 the share item. Both have item id 1, so
		// selection has to be told apart by group.
		ContextMenuBuilder menu = longPress(1);
		assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
		assertEquals(2, menu.size());
		assertEquals(1, menu.getItem(0).getGroupId());
		assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
		assertEquals(3, menu.getItem(1).getGroupId());
		assertEquals(app.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
		assertEquals(1, menu.getItem(0).getItemId());
		assertEquals(1, menu.getItem(1).getItemId());
	}

	@Test
	public void onARestrictedDeviceThereIsNoWallpaperItem() {
		// Only Build.MANUFACTURER changes here. The screen's static flag is set by hand from
		// DeviceChecks and restored in finally, so later tests see it enabled.
		ShadowBuild.setManufacturer("Amazon");
		// as the screen's class would load on that device
		ReflectionHelpers.setStaticField(screen.getClass(), "wallpaperEnabled", !DeviceChecks.isRestricted());
		try {
			ContextMenuBuilder menu = longPress(0);
			// Only the share group is left.
			assertEquals(1, menu.size());
			assertEquals(3, menu.getItem(0).getGroupId());
		} finally {
			ReflectionHelpers.setStaticField(screen.getClass(), "wallpaperEnabled", true);
		}
	}

	@Test
	public void tappingAPhotoOpensThatPhotoInTheContentScreen() throws Exception {
		// The intent must name the screen's class plus _Content, carry the tapped position as
		// index_position and set FLAG_ACTIVITY_CLEAR_TOP.
		holder(1).itemView.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(screen.getClass().getName() + "_Content", intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index_position", -1));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The same intent then builds the content screen, whose single ImageView must show the
		// photo at position 1.
		Activity content = open("Gallery" + gallery + "_Content", intent);
		assertEquals(app.getString(id("string", "_activity_title")), content.getTitle());
		ViewGroup root = content.findViewById(android.R.id.content);
		assertEquals(assetColour(1), colour(((ImageView) root.getChildAt(0)).getDrawable()));
	}

	@Test
	public void shareHandsTheReceivingAppThePhotosBytes() throws Exception {
		// Group 3 is share, and position 2 is the third photo.
		select(3, 2);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream URI's type must resolve to image/jpeg, and reading it through the resolver
		// must give exactly the asset's bytes.
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("image/jpeg", app.getContentResolver().getType(stream));
		try (InputStream in = app.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(assetBytes(2), in.readAllBytes());
		}
	}

	@Test
	public void setAsWallpaperSavesNumberedCopiesAndOffersThemToTheSetAsChooser() throws Exception {
		// With the permission granted up front, each pick saves at once instead of requesting it.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Gallery Butterfly Wallpaper");
		// Copies saved into the same folder get numbered names, so no pick overwrites an earlier
		// copy.
		String[] names = {"wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg"};
		for (int pick = 0; pick < names.length; pick++) {
			select(1, pick);
			File copy = new File(folder, names[pick]);
			assertArrayEquals(assetBytes(pick), Files.readAllBytes(copy.toPath()));
			// Each copy must be announced to the media scanner and inserted into MediaStore with
			// its file path as DATA, and the chooser's URI ends in that insert's id, pick + 1.
			assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
							&& copy.getPath().equals(sent.getData().getPath())));
			assertEquals(copy.getPath(), shadowOf(screen.getContentResolver()).getInsertStatements().get(pick)
					.getContentValues().getAsString(MediaStore.Images.Media.DATA));
			assertEquals(pick + 1L, ContentUris.parseId(assertSetAsChooserStarted()));
		}
		assertEquals(names.length, folder.list().length);

		// once the media scanner has indexed the copy, its entry is used as it is
		shadowOf(screen.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new MediaRow(42));
		// The query now finds row 42, so the chooser offers id 42 and the insert count stays at
		// three.
		select(1, 0);
		assertEquals(42, ContentUris.parseId(assertSetAsChooserStarted()));
		assertEquals(names.length, shadowOf(screen.getContentResolver()).getInsertStatements().size());
	}

	/** The one row that the MediaStore finds, with the given id. */
	private static final class MediaRow extends BaseCursor {
		private final int id;

		MediaRow(int id) {
			this.id = id;
		}

		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public int getColumnIndex(String column) {
			return 0;
		}

		@Override
		public int getInt(int column) {
			return id;
		}

		@Override
		public void close() {
		}
	}

	@Test
	public void withoutPermissionItIsRequestedAndOnlyAGrantSetsThePhoto() throws Exception {
		// Without the permission, choosing wallpaper requests WRITE_EXTERNAL_STORAGE with request
		// code 2 instead of saving.
		select(1, 1);
		PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		shadowOf(screen).clearNextStartedActivities(); // the system's permission dialog

		// A denial must start nothing, and only a grant with the same code goes on to the set-as
		// chooser.
		screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertSetAsChooserStarted();
	}

	@Test
	public void rationaleDialogExplainsAndItsOkButtonRequestsThePermission() {
		// When a rationale is due, the screen shows a dialog and requests nothing until its OK
		// button is clicked, and idle lets the request posted by the click run.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		select(1, 0);
		assertNull(shadowOf(screen).getLastRequestedPermission());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoAppForTheChooserThePhotoIsSetDirectlyWithOneToast() throws Exception {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the set-as chooser cannot open and the direct set runs.
		shadowOf(app).checkActivities(true);
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED)); // a change made elsewhere
		idle();
		// A change made before the screen set anything must not toast.
		assertEquals(0, ShadowToast.shownToastCount());

		select(1, 1);
		WallpaperManager wallpaper = WallpaperManager.getInstance(app);
		// The system wallpaper must now carry the second photo, judged by its pixel at (1,1).
		assertEquals(assetColour(1), shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));
		// Two change broadcasts after the set must still give a single success toast.
		for (int change = 0; change < 2; change++) {
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			idle();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoAppForTheChooserTheFallbackOpensTheSystemPicker() {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		shadowOf(app).checkActivities(true);
		ComponentName picker = new ComponentName("com.android.wallpaper", "Picker");
		// A picker activity answering ACTION_SET_WALLPAPER is registered. pickerFallback is a
		// static shared by every test, so it is switched on only around the selection and reset in
		// finally.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
		FallbackHelper.pickerFallback = true;
		try {
			select(1, 1);
		} finally {
			FallbackHelper.pickerFallback = false;
		}
		// The picker is opened and no bitmap is set directly.
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
		assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	/** Returns the MediaStore entry that the chooser offers. */
	private Uri assertSetAsChooserStarted() {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(attach.getData()));
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		assertEquals(grants, attach.getFlags() & grants);
		return attach.getData();
	}

	private void assertGrid(String display, int columns, int cellWidth) throws Exception {
		// New qualifiers only affect activities created afterwards, so the screen from openScreen
		// is replaced by a fresh one.
		RuntimeEnvironment.setQualifiers(display);
		screen = (AndromoActivity) open("Gallery" + gallery, null);
		RecyclerView grid = screen.findViewById(R.id.recycler);
		assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		assertEquals(cellWidth, thumbnail(0).getLayoutParams().width);
	}

	private Activity open(String screenClass, Intent intent) throws Exception {
		// The class name is built from this test's package, which is the app's, and setup runs
		// create, start and resume.
		return Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + screenClass)
				.asSubclass(Activity.class), intent).setup().get();
	}

	private void select(int group, int position) {
		// Fires every item of the given group through onContextItemSelected, then runs the main
		// looper so that posted work finishes.
		ContextMenu menu = longPress(position);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getGroupId() == group)
				screen.onContextItemSelected(menu.getItem(i));
		idle();
	}

	private ContextMenuBuilder longPress(int position) {
		// Fills a hand-made menu the way a long press would, by letting the item view populate it.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		holder(position).itemView.createContextMenu(menu);
		return menu;
	}

	private RecyclerView.ViewHolder holder(int position) {
		// Only laid-out positions have a holder; any other position gives null.
		return ((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
	}

	private ImageView thumbnail(int position) {
		return holder(position).itemView.findViewById(R.id.thumbnail);
	}

	private int id(String type, String suffix) {
		// Looks up a resource by name: type string with suffix _activity_title gives
		// Gallery163949_activity_title. The result is 0 when no such resource exists.
		return app.getResources().getIdentifier("Gallery" + gallery + suffix, type, app.getPackageName());
	}

	private String assetPath(int position) {
		// Builds the same path the content screens use, the gallery folder plus the file name at
		// that position.
		return "Gallery" + gallery + "/gallery_837441_693820_" + gallery + "/"
				+ app.getResources().getStringArray(id("array", "_photo_files"))[position];
	}

	private byte[] assetBytes(int position) throws Exception {
		try (InputStream in = app.getAssets().open(assetPath(position))) {
			return in.readAllBytes();
		}
	}

	private int assetColour(int position) throws Exception {
		try (InputStream in = app.getAssets().open(assetPath(position))) {
			// Photos are told apart by their pixel at (1,1), so the gallery's photos must differ
			// there.
			return BitmapFactory.decodeStream(in).getPixel(1, 1);
		}
	}

	static int colour(Drawable image) {
		return ((BitmapDrawable) image).getBitmap().getPixel(1, 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work finish and its results reach the main thread. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times with 10 ms sleeps, about five seconds, running the main looper
		// after each so onPostExecute can run. On time-out it returns quietly, leaving the
		// caller's asserts to fail.
		for (int wait = 0; wait < 500 && !done.getAsBoolean(); wait++) {
			Thread.sleep(10);
			idle();
		}
	}
}

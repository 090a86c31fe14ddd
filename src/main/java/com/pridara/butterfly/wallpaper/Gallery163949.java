/*
 * Shows a grid of thumbnails for photos bundled as assets. A tap opens a photo's content screen,
 * and a long press offers a context menu to set the photo as wallpaper or share it. The context
 * menu stores the adapter position as the menu item id and uses the group id to pick the action in
 * onContextItemSelected. Setting a wallpaper first checks the storage write permission, and
 * pendingPosition holds the photo until the permission result arrives. The photo is then either
 * streamed straight into WallpaperManager, or copied to public Pictures, indexed in MediaStore and
 * handed to an attach-data chooser. A wallpaper-changed receiver shows a success toast only while
 * wallpaperChangePending is set.
 */
package com.pridara.butterfly.wallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery163949 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Static, so every instance and the static nested ThumbnailHolder read the same flags; the
	 * holder registers a context menu listener only when at least one of the two flags is set.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once, when the class is initialised, and never reassigned in this class.
	 */
	private static boolean wallpaperEnabled = !DeviceChecks.isRestricted();

	private static AndromoActivity.AdPolicy adPolicy = new AndromoActivity.AdPolicy();
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 just before a permission request, so the result is routed to case 2 of
	 * onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position of the photo waiting for the write-permission answer; it is read back when
	 * the grant arrives, after the asynchronous dialog.
	 */
	private int pendingPosition;
	/**
	 * -1 means the theme has not been read yet; onCreate fills it only in that case.
	 */
	int themeId = -1;
	private int lastPosition = -1;
	/**
	 * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
	 * by the receiver, so the success toast appears once per direct set.
	 */
	private boolean wallpaperChangePending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Computed in onCreate from the display size and passed to the adapter as the square thumbnail
	 * edge in pixels.
	 */
	private int columnWidth = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing decoration, 0 or any other value selects a
	 * LinearLayoutManager.
	 */
	private int layoutType = 1;

	/**
	 * Copies the asset at this position into the public Pictures subfolder under a unique name,
	 * then asks the media scanner to index it. Returns null only when the path is empty. Otherwise
	 * the returned Uri is given even if the copy failed, with any partial file deleted, so callers
	 * must check that the file exists.
	 */
	private Uri saveAndScanPhoto(int position, boolean rename) {
		String photoFilePath = getPhotoPath(position);

		if (!photoFilePath.equals("")) {
			Uri photoAssetUri = Uri.parse(photoFilePath);
			if (photoAssetUri != null) {
				String fileUri = null;

				String fileName = photoAssetUri.getLastPathSegment();
				String ext = fileName.substring(fileName.lastIndexOf("."));

                // With rename the base name becomes "wallpaper" but the extension is kept, so
                // "blue.png" is saved as "wallpaper.png"; without it the asset's own name is used.
                if (rename) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

				File saveFolder;
				// Uses the public Pictures directory API from API level 8 onward, and builds the
				// same folder from the storage root on older devices.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Gallery Butterfly Wallpaper");
				} else {
					saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Gallery Butterfly Wallpaper");
				}

				// Creates the whole folder chain on first use, so the uniqueness check below lists
				// a real directory.
				if (!saveFolder.exists()) {
					saveFolder.mkdirs();
				}

				String saveFolderPath = saveFolder.getAbsolutePath();
				if (saveFolderPath != null) {
					// Picks a name that does not collide with earlier saves, so repeated saves of
					// the same photo never overwrite each other.
					fileUri = makeUniqueFileUri(saveFolderPath, fileName, ext);
				}

				File localPhotoFile = null;
				Uri localPhotoUri = null;
				if (fileUri != null) {
					localPhotoUri = Uri.parse(fileUri);
					if (localPhotoUri != null) {
						localPhotoFile = new File(localPhotoUri.getPath());
					}
				}

				if (localPhotoFile != null) {
					AssetFileDescriptor photoFile;
					try {
						// If the asset cannot be opened as a descriptor, nothing is written, but
						// the Uri computed above is still returned.
						photoFile = getResources().getAssets().openFd(photoFilePath);
					} catch (IOException e) {
						photoFile = null;
						e.printStackTrace();
					}

					if (photoFile != null) {
						try {
							copyAsset(photoFile, localPhotoFile);
							// The media scanner is asked to index the file only after a complete
							// copy.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localPhotoUri);
							sendBroadcast(intent);
						} catch (IOException e) {
							e.printStackTrace();
							// Removes a partly written file, so a failed copy leaves no truncated
							// image in Pictures.
							localPhotoFile.delete();
						}
					}
				}

				return localPhotoUri;
			}
		}

		return null;
	}

	private static String makeUniqueFileUri(String folderPath, String fileName, String fileExtension) {
		int counter = 0;
		File folder = new File(folderPath);
		String uniqueName = fileName + fileExtension;
		File file = new File(folder, uniqueName);
		while (file.exists()) {
			counter++;
			uniqueName = fileName + (counter) + fileExtension;
			file = new File(folder, uniqueName);
		}
		return "file://" + folderPath + File.separator + uniqueName;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks. Any IOException is logged and rethrown so
	 * the caller can delete the partial file, and the finally block closes whichever streams were
	 * opened.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			final byte[] buf = new byte[8192];
			int len;
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw (e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	/**
	 * Reads the full photo file array on each call and prefixes the asset folder to the name at
	 * this position; a position outside the array throws.
	 */
	private String getPhotoPath(int position) {
		String photoFilePath = "";
		int arrayId = R.array.Gallery163949_photo_files;

		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(arrayId);

		String photoName = photoFiles[position];
		if (photoName != "") {
			photoFilePath = "Gallery163949/gallery_837441_693820_163949/" + photoName;
		}
		return photoFilePath;
	}

	private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}

		// Below API level 9, and when FallbackHelper cannot attach, the asset is streamed straight
		// into WallpaperManager with no copy to storage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
				&& !FallbackHelper.canAttach()) {
			// Set the wallpaper directly from the asset
			String photoFilePath = getPhotoPath(position);
			if (photoFilePath != "") {
				try {
					// Set before setStream so the wallpaper-changed broadcast, which may arrive
					// soon after, finds the flag raised.
					wallpaperChangePending = true;
					InputStream is = getResources().getAssets().open(photoFilePath);
					try {
						WallpaperManager.getInstance(Gallery163949.this).setStream(is);
					} finally {
						is.close();
					}

					Analytics.trackEvent("Photo", "Set as wallpaper", photoFilePath);
					Analytics.trackEvent("Photo", "Set as wallpaper");
				} catch (IOException e) {
					wallpaperChangePending = false;
					Toast.makeText(Gallery163949.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			// Returns here so the save-and-attach route below runs only on newer devices or when
			// attaching is possible.
			return;
		}

		// Save & Scan
		if (wallpaperEnabled) {
			String photoFilePath = getPhotoPath(position);
			if (!photoFilePath.equals("")) {
				// wallpaperEnabled is true in this branch, so the copy is always saved under the
				// base name "wallpaper" plus any counter. The path was checked as non-empty above,
				// so a Uri comes back, though the file may not exist if the copy failed.
				Uri savedUri = saveAndScanPhoto(position, wallpaperEnabled);

				// Create the target intent
				File savedFile = new File(savedUri.getPath());
				String savedPath = savedFile.getAbsolutePath();
				Uri imageUri = null;
				// Looks up the MediaStore row whose DATA column equals the saved path. The scanner
				// broadcast is asynchronous, so the row may not exist yet; in that case a row is
				// inserted directly, but only when the file is really on disk.
				Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID },
					MediaStore.Images.ImageColumns.DATA + "=? ",
					new String[] { savedPath }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor
						.getColumnIndex(BaseColumns._ID));
					imageUri = Uri.withAppendedPath(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(id));
				} else if (savedFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, savedPath);
					imageUri = getContentResolver()
						.insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
				}
				// The cursor is closed on both branches once the id has been read.
				if (cursor != null) {
					cursor.close();
				}

				// A null Uri means the file was neither indexed nor present, so the user only sees
				// the failure toast.
				if (imageUri != null) {
					// Fire the Intent
					final Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
					final String mime = "image/*";
					i.setDataAndType(imageUri, mime);
					i.putExtra("mimeType", mime);
					// Grants the chosen app read and write access to the content Uri, so a
					// wallpaper or contact app can open the image.
					i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);

					Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Analytics.trackEvent("Photo", "Set picture as", photoFilePath);
					Analytics.trackEvent("Photo", "Set picture as");
					try {
						// Opens a chooser of apps that can use the image, such as for wallpaper.
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// when this exception is raised
						// fall back to old wallpaper method
                        if (FallbackHelper.isAvailable()) {
                            FallbackHelper.launch(Gallery163949.this);
                        } else {
                            try {
                                if (photoFilePath != "") {
                                    try {
                                        wallpaperChangePending = true;
                                        InputStream is = getResources().getAssets().open(photoFilePath);
                                        try {
                                            WallpaperManager.getInstance(Gallery163949.this).setStream(is);
                                        } finally {
                                            is.close();
                                        }

                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoFilePath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e2) {
                                        wallpaperChangePending = false;
                                        Toast.makeText(Gallery163949.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                                // do nothing
                            }
                        }
                    }
				} else {
					Toast.makeText(Gallery163949.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public final void openPhoto(int position) {
		try {
			// Open the selected photo in the content screen
			Class<?> clazz = Class.forName("com.pridara.butterfly.wallpaper.Gallery163949_Content");
			final Intent intent = new Intent(this, clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			Navigator.navigate(this, intent);
		} catch (ClassNotFoundException e) {
			// do nothing
		}
	}

	@Override
	protected final boolean hasNavigationDrawer() {
		return false;
	}

	@Override
	public final String[] getNavigationClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getSubtitle() {
		return "Photo Index";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery163949_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		// Ads are allowed or not by the shared policy under the key "none".
		return adPolicy.isAllowed(Gallery163949.this, "none");
	}

	@Override
	protected final void setMainLayout() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public final void showBannerAd() {
		super.showBannerAd();
		// Places the banner into the layout's contentAdLayout container after the base class has
		// run its own logic.
		AdBannerHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// picks the action: 1 wallpaper, 2 cancel, 3 share. An id of -1 means the holder had no
		// position, so the event goes to super.
		final int id = item.getItemId();
		if (id != -1) {
			boolean success = false;

			switch (item.getGroupId()) {
				case 1: {
					// Wallpaper
					if (wallpaperEnabled) {
						// The request code and position are stored before any dialog opens,
						// because the permission answer comes back later through
						// onRequestPermissionsResult.
						permissionRequestCode = 2;
						pendingPosition = id;
						int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							// When the system says a rationale should be shown, a dialog explains
							// why storage access is needed; only OK goes on to request it, and
							// Cancel drops the action.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String rationale = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery163949.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
											default:
												break;
										}
									}
								};
								// Explain why the permission is needed before asking for it
								new AlertDialog.Builder(this)
									.setMessage(rationale)
									.setPositiveButton(android.R.string.ok, dialogOnClickListener)
									.setNegativeButton(android.R.string.cancel, dialogOnClickListener)
									.create()
									.show();
							} else {
								ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
							}
						} else {
							// Permission is already held, so the wallpaper is set at once with no
							// dialog.
							setAsWallpaper(pendingPosition);
						}
					}
					// Reported as handled even when wallpaper is disabled, so the event is not
					// passed to super.
					success = true;
					break;
				}
				case 2: {
					// cancel. do nothing
					success = true;
					break;
				}
				case 3: {
					// Share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String photoFilePath = getPhotoPath(id);
							if (photoFilePath != "") {
								// Shares through a content Uri on the app's FileAssetProvider
								// authority with the asset path appended, so no copy to storage
								// and no permission request are made for sharing.
								String providerPath = "content://com.pridara.butterfly.wallpaper.provider.FileAssetProvider/" + photoFilePath;
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(providerPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					success = true;
					break;
				}
				default: {
					// Groups not created by this class's context menu are left to the base
					// activity.
					return super.onContextItemSelected(item);
				}
			}

			if (success) {
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the position waiting for the permission result outlives a recreation, e.g. by rotation
		if (savedInstanceState != null) {
			pendingPosition = savedInstanceState.getInt("pendingPosition");
		}
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's lifetime and unregistered in onDestroy, so the
        // pending-flag toast works while the system handles the wallpaper.
        registerReceiver(wallpaperReceiver, filter);

		if (themeId == -1) {
			themeId = AppConfig.getThemeId(this);
		}

		setupTitle(R.string.Gallery163949_activity_title);

		// Recycler view
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) Gallery163949.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// choose the Column width by screen width
			columnWidth = Math.min(display.getWidth()/3,display.getHeight()/3);

			// display the thumbnails in an increased number of columns
			// based on the column width
			spanCount = (display.getWidth() / columnWidth);
			// If the width does not divide evenly, one more column is added and the width is
			// shrunk to fit. For 1000 / 333, spanCount is 3, but 3 < 3.003, so it becomes 4 and
			// columnWidth is 1000 / 4 = 250. On a 1080-wide display, 1080 / 360 is exactly 3, so 3
			// columns of 360 remain.
			if (spanCount < (double)display.getWidth() / columnWidth){
				spanCount += 1;
			}
			columnWidth = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType){
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// The final column width becomes the square size of every thumbnail view.
			adapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutType == 1){
				// Add spacing between the grid entries
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		AdBannerHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the waiting position so onCreate can restore it if the activity is recreated while
		// the permission dialog is open.
		outState.putInt("pendingPosition", pendingPosition);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Code 2 is the value stored in permissionRequestCode for the wallpaper action; other
			// codes go to the base class.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingPosition);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Photo Adapter
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		/**
		 * Thumbnails come from the photo index file array, while getPhotoPath reads the photo file
		 * array using the same position, so the two arrays are indexed in parallel.
		 */
		private ImageCache imageLoader = null;
		private PhotoClickListener listener;
		int arrayResId = R.array.Gallery163949_photo_index_files;
		Resources resources;
		String[] photoFiles;
		private int imageSize;
		private final LayoutInflater inflater;

		public PhotoAdapter(Context context, int imageSize, PhotoClickListener listener) {
			super();
			inflater = LayoutInflater.from(context);
			this.imageLoader = ImageCache.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = resources.getStringArray(arrayResId);
			this.imageSize = imageSize;
			this.listener = listener;
		}
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				// The view's tag records which asset it is waiting for. When the cache already
				// holds the drawable, it is applied immediately and the tag is cleared.
				final String thumbFile = "Gallery163949/gallery_837441_693820_163949/" + photoFiles[position];
				ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, thumbFile);
				thumbnailHolder.thumbnail.setTag(thumbFile);
				BitmapDrawable cachedBitmap = imageLoader.getBitmap(thumbFile, task);
				if (cachedBitmap != null) {
					thumbnailHolder.thumbnail.setImageDrawable(cachedBitmap);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.index_grid_entry,parent,false);
			// Each holder gets the square size and the activity as its click listener.
			return new ThumbnailHolder(v, imageSize, listener);
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			/**
			 * Every item view gets a click listener; the context menu is attached only when
			 * wallpaper or share is enabled, and the thumbnail is forced to a square of imageSize.
			 */
			public ThumbnailHolder(View itemView, int imageSize, PhotoClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));

				}
			}

			@Override
			public final void onClick(View view) {
				if (listener != null){
					// getAdapterPosition can return -1 when the holder is not bound, and that
					// value is passed on to openPhoto unchanged.
					int position = getAdapterPosition();
					listener.openPhoto(position);
				}
			}

			/**
			 * Called when context menu is created
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				// The position becomes each item's id, and the group ids 1 and 3 match the cases
				// in onContextItemSelected, so the activity knows both the photo and the action.
				int position = getAdapterPosition();
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * An inner non-static class, so it reads and clears the activity's pending flag; a wallpaper
	 * change that the activity did not start produces no toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
					.show();
				wallpaperChangePending = false;
			}
		}
	}
}

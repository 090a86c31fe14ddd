/*
 * An activity that shows a grid of photo thumbnails taken from packaged assets and offers actions
 * for each photo. onCreate sizes square cells from the display and connects a RecyclerView to
 * PhotoAdapter. Its view holders send taps to openPhoto, which opens a detail activity with the
 * index. They also build a context menu whose wallpaper (group 1) and share (group 3) entries are
 * handled in onContextItemSelected. The wallpaper path stores the index in pendingItemId and may
 * wait for the storage permission result before applyPhoto runs. applyPhoto either sets the
 * wallpaper straight from the asset or copies it to Pictures and offers a "set as" chooser.
 * wallpaperPending is raised before a direct set and cleared by the WALLPAPER_CHANGED receiver
 * registered in onCreate.
 */
package com.pridara.butterfly.wallpaper;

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

public class Gallery163965 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Both flags are static so the static nested PhotoViewHolder can read them. wallpaperEnabled
	 * is fixed once, at class load, from DeviceChecks.isRestricted(). Together the flags decide
	 * which context menu entries exist and whether their handlers act.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = (!DeviceChecks.isRestricted());
	
	/**
	 * One AdPolicy instance is shared by every instance of this activity.
	 */
	private static AndromoActivity.AdPolicy adPolicy = new AndromoActivity.AdPolicy();
	
	int themeId = -1;
	
	/**
	 * Set to 2 before any permission request, so the grant arrives in case 2 of
	 * onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position of the photo waiting on the permission result. It is kept across recreation
	 * through onSaveInstanceState and onCreate.
	 */
	private int pendingItemId;
	private int selectedIndex = -1;
	
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	
	/**
	 * True only while a wallpaper set started here is in flight, so the receiver toasts only for
	 * this app's own changes.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	/**
	 * Cell edge in pixels, computed in onCreate from the display width and passed to the adapter
	 * and view holders.
	 */
	private int itemSize = 0;
	private int spanCount = 0; // Number of columns or rows depending on layout orientation.
	
	// 0 - LinearLayout, 1 - GridLayout
	private int layoutMode = 1;
	
	/**
	 * A non-static inner class, so it can read and clear the activity's wallpaperPending flag.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	private Uri copyPhotoToPictures(int itemId, boolean wallpaper) {
		String sourcePath = photoAssetPath(itemId);
		if (sourcePath != "") {
			Uri sourceUri = Uri.parse(sourcePath);
			if (sourceUri != null) {
				String name = sourceUri.getLastPathSegment();
				// Takes the text from the last dot, dot included: "b.png" gives ".png".
				String extension = name.substring(name.lastIndexOf("."));
				
				String actualName = "image";
				String actualExtension = ".jpg";
				
				if (wallpaper) {
					actualName = "wallpaper";
					
					if (name != null && !"".equals(name)) {
						actualExtension = name.substring(name.lastIndexOf("."));
					} 
				} else {
					if (name != null && !"".equals(name)) {
						actualName = name;
						actualExtension = extension;
					}
				}
				
		        File path;
		        
		        // getExternalStoragePublicDirectory exists from API 8 (Froyo); older devices build
		        // the same Pictures path by hand.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		        	path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Gallery Butterfly Wallpaper");
		        } else {
		        	path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Gallery Butterfly Wallpaper");
		        }
				
		        // Creates the folder and any missing parents before the first copy.
		        if (!path.exists()) {
					path.mkdirs();
				}
		        
		        String destinationUri = path.getAbsolutePath();
		        if (destinationUri != null) {
		        	destinationUri = uniqueFileUri(destinationUri, actualName, actualExtension);
				}
		        
		        Uri destinationPhotoUri = null;
		        if (destinationUri != null) {
		        	destinationPhotoUri = Uri.parse(destinationUri);
		        }
		        
		        File destinationFile = null;
		        if (destinationPhotoUri != null) {
		        	destinationFile = new File(destinationPhotoUri.getPath());
		        }
		        
				if (destinationFile != null) {
					try {
						// openFd only works for assets stored uncompressed in the package. Its
						// IOException, or a failed copy, is caught here; any partial file is deleted
						// and the URI is still returned, naming no file.
						AssetFileDescriptor afd = getResources().getAssets().openFd(sourcePath);
						copyStream(afd, destinationFile);
			            
			            // Asks the media scanner to index the new file so galleries and the
			            // MediaStore see it.
			            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationPhotoUri));
					} catch (IOException e) {
						e.printStackTrace();
						destinationFile.delete();
					}
				}
		        
		        return destinationPhotoUri;
			}
		}
		
		return null;
	}
	
	private static String uniqueFileUri(String directory, String baseName, String extension) {
		String fileName = baseName + extension;
		File file = new File(directory, fileName);
		
		int counter = 0;
		while (file.exists()) {
			counter += 1;
			fileName = baseName + counter + extension;
			
			file = new File(directory, fileName);
		}
		
		return "file://" + directory + File.separator + fileName;
	}
	
	/**
	 * Copies the asset descriptor's bytes into dest through 8192-byte buffers. In the finally
	 * block the input is closed before the output. Any IOException is logged and rethrown so the
	 * caller can delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor src, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			in =  new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at end of stream; length can be shorter than the buffer on the last
			// chunk.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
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
	 * Maps a position in the photo_files array to its asset path under the gallery folder. An
	 * empty entry yields "" for the callers to check. These positions must match those of
	 * photo_index_files, which the adapter uses for thumbnails.
	 */
	private String photoAssetPath(int index) {
        String [] photoFiles = getResources().getStringArray(R.array.Gallery163965_photo_files);
		if (photoFiles[index] != "") {
			return "Gallery163965/gallery_837441_693820_163965/" + photoFiles[index];
		} else {
			return "";
		}
	}
	
	/**
	 * Uses one of two routes. Below API 9 (Gingerbread), when FallbackHelper cannot attach, the
	 * asset is streamed straight into WallpaperManager. Otherwise the photo is copied to Pictures,
	 * given a MediaStore URI and handed to an ACTION_ATTACH_DATA chooser so another app applies
	 * it.
	 */
	private void applyPhoto(int itemId) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.canAttach()) {
				// Set the wallpaper directly from the asset.
				String photoPath = photoAssetPath(itemId);
				if (photoPath != "") {
					try {
						// Raised before setStream because WALLPAPER_CHANGED can arrive as soon as
						// the wallpaper changes. The catch block lowers it again so a later
						// unrelated change shows no success toast.
						wallpaperPending = true;
						
						InputStream inputStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(inputStream);
						} finally {
							inputStream.close();
						}
						
						Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				String photoPath = photoAssetPath(itemId);
				
				if (photoPath != "") {
					// Passing true names the copy "wallpaper" plus the asset's extension.
					Uri savedUri = copyPhotoToPictures(itemId, wallpaperEnabled);
					
					File file = new File(savedUri.getPath());
					String path = file.getAbsolutePath();
					
					Uri mediaUri = null;
					
					// Look up the picture in the MediaStore, inserting it if missing
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{ MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{ path }, null);
					
					// When a MediaStore row already holds this file path, its _ID builds the
					// content URI. Otherwise a row is inserted, but only if the copy exists on
					// disk. With neither, mediaUri stays null and the failure toast shows.
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, path);
						mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}
					
					if (mediaUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(mediaUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						
						String chooserTitle = getString(R.string.set_as_chooser_title);
						Intent chooser = Intent.createChooser(intent, chooserTitle);
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						Analytics.trackEvent("Photo", "Set picture as", photoPath);
						Analytics.trackEvent("Photo", "Set picture as");
						
						try {
							// If no activity can take the chooser, FallbackHelper is tried, then a
							// direct wallpaper set from the asset as in the first branch.
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
			    			// If it fails choose a suitable alternative.
			    			if (FallbackHelper.isAvailable()) {
			    				FallbackHelper.launch(this);
			    			} else {
			    				// Alternative: set as wallpaper.
			    				try {
									if (photoPath != "") {
										try {
											wallpaperPending = true;
											
											InputStream inputStream = getResources().getAssets().open(photoPath);
											try {
												WallpaperManager.getInstance(this).setStream(inputStream);
											} finally {
												inputStream.close();
											}
											
											Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
											Analytics.trackEvent("Photo", "Set as wallpaper");
										} catch (IOException e1) {
											wallpaperPending = false;
											
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e1) {
								}
			    			}
			    		}
					} else {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void openPhoto(int index) {
        try {
            // The detail activity is loaded by name. index_position carries the tapped adapter
            // position, and CLEAR_TOP is set on the intent before it goes to Navigator.
            Class<?> c = Class.forName("com.pridara.butterfly.wallpaper.Gallery163965_Content");
            Intent contentIntent = new Intent(this, c);
            
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", index);
            
            Navigator.navigate(this, contentIntent);
        } catch (ClassNotFoundException e) {
            // Should not occur, activity name specified at compile time.
        }
	}
	
	@Override
	protected final boolean hasNavigationDrawer() {
		return false;
	}
	
	@Override
	protected final boolean shouldShowAds() {
		// Asks the shared ad policy whether ads may show for the ad network "none".
		return adPolicy.isAllowed(this, "none");
	}
	
	@Override
	protected final void setMainLayout() {
        setContentView(R.layout.photo_index_main);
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
		return getString(R.string.Gallery163965_activity_title);
	}
	
	@Override
	public final void showBannerAd() {
		super.showBannerAd();
		AdBannerHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * The menu item id is the adapter position set in onCreateContextMenu, and the group id picks
	 * the action: 1 wallpaper, 3 share, 2 consumed with no action. An id of -1 goes straight to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		
		final int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					permissionRequestCode = 2;
					pendingItemId = menuItemIndex;
				    // With the permission already granted the photo is applied at once. Otherwise
				    // the request finishes asynchronously in onRequestPermissionsResult, which
				    // reads pendingItemId.
				    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				            != PackageManager.PERMISSION_GRANTED) {
				        // Should we show an explanation?
				        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				            // Show an explanation to the user; the permission is requested
				            // again once the user accepts it.
				        	String message = getString(R.string.file_save_permission_request);
				        	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				        		@Override
				        		public final void onClick(DialogInterface dialog, int which) {
				        			switch (which) {
				        			case DialogInterface.BUTTON_POSITIVE:
				        				ActivityCompat.requestPermissions(Gallery163965.this,
				        	                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				        	                    permissionRequestCode);
				        				break;
				        				
				        			case DialogInterface.BUTTON_NEGATIVE:
				        				break;
				        			}
				        		}
				        	};
				        	
				        	// OK asks for the permission again. Cancel closes the dialog, so the
				        	// photo is not applied.
				        	new AlertDialog.Builder(this)
				        		.setMessage(message)
				        		.setPositiveButton(android.R.string.ok, onClickListener)
				        		.setNegativeButton(android.R.string.cancel, onClickListener)
				        		.create()
				        		.show();
				        } else {
				            // No explanation needed, we can request the permission.
				            ActivityCompat.requestPermissions(this,
				                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                    permissionRequestCode);
				        }
				    } else {
				    	applyPhoto(pendingItemId);
				    }
				}
				result = true;
				break;
				
			case 2:
				result = true;
				break;
				
			case 3:
				if (shareEnabled) {
					Intent intent = null;
					if (shareEnabled) {
						intent = new Intent(Intent.ACTION_SEND);
						// The stream URI appends the asset path to the FileAssetProvider content
						// authority. The receiving app therefore reads the image through that
						// provider, not from a file.
						intent.setType("image/jpeg");
						
						String photoPath = photoAssetPath(menuItemIndex);
						if (photoPath != "") {
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.pridara.butterfly.wallpaper.provider.FileAssetProvider/" + photoPath));
							intent = Intent.createChooser(intent, getString(R.string.share_using));
						} else {
							intent = null;
						}
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;
				
			default:
				result =  super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// the item waiting for the permission result outlives a recreation, e.g. by rotation
    	if (savedInstanceState != null) {
    		// Restores the photo waiting on a permission result after recreation, such as
    		// rotation.
    		pendingItemId = savedInstanceState.getInt("pendingItemId");
    	}
    	
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);
    	
    	// The theme id is looked up only once, while themeId still has its -1 default.
    	if (themeId == -1) {
    		themeId = AppConfig.getThemeId(this);
    	}
    	
    	setupTitle(R.string.Gallery163965_activity_title);
    	
    	recyclerView = (RecyclerView) findViewById(R.id.recycler);
    	
    	if (recyclerView != null) {
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		Display display = wm.getDefaultDisplay(); 
    		// The cell edge starts at a third of the shorter display side. The column count is the
    		// width divided by that edge, rounded up, and the edge is then recomputed to fill the
    		// width. For example, 1080x900 gives min(360,300)=300, then 1080/300=3 rounded up to
    		// 4, then edge 270. 1080x1920 gives 360, 3 columns, and edge 360.
    		itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
    		spanCount = display.getWidth() / itemSize;
    		if (spanCount < (double) display.getWidth() / itemSize) {
    			++spanCount;
    		}
    		
    		itemSize = display.getWidth() / spanCount;
    		
    		recyclerView.setHasFixedSize(true);
    		
    		// layoutMode is always 1 here, so the grid manager with spanCount columns is chosen.
    		switch (layoutMode) {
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
    		
    		adapter = new PhotoAdapter(this, itemSize, this);
    		
    		if (layoutMode == 1) {
    			// Spacing between cells is added only in grid mode.
    			recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
    		}
    		
    		recyclerView.setAdapter(adapter);
    	}
    	
    	// The banner is also shown from showBannerAd, which calls the same helper.
    	AdBannerHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    // Only request code 2, set in onContextItemSelected, applies the pending photo. A denied
	    // or cancelled request does nothing.
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	applyPhoto(pendingItemId);
	            }
	            break;
	        }
	        
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the pending photo after recreation.
		outState.putInt("pendingItemId", pendingItemId);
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
	 * Supplies one cell for each entry in the photo_index_files array and loads each thumbnail
	 * asset through the shared ImageCache.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ImageCache imageCache;
		
		Resources resources;
		int photoFilesRes = R.array.Gallery163965_photo_index_files;
		String[] photoNames;
		private int itemWidth;
		private PhotoClickListener clickListener;
		
		public PhotoAdapter(Context context, int itemWidth, PhotoClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoNames = resources.getStringArray(photoFilesRes);
			this.itemWidth = itemWidth;
			this.clickListener = clickListener;
		}
		
		@Override
		public final int getItemCount() {
			return photoNames.length;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			
	        if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
	        	// Each thumbnail path is built from the position's entry under the same asset
	        	// folder that photoAssetPath uses.
	        	final String photoName = "Gallery163965/gallery_837441_693820_163965/" + photoNames[position];
	        	final ImageLoadTask loadTask = new ImageLoadTask(photoViewHolder.thumbnail, photoName);
	        	
	        	// The view is tagged with the path before the cache lookup. When the cache returns
	        	// a drawable at once it is shown and the tag cleared. Otherwise the tag stays, and
	        	// the image is left to the ImageLoadTask handed to the cache.
	        	photoViewHolder.thumbnail.setTag(photoName);
	        	
	        	BitmapDrawable drawable = imageCache.getBitmap(photoName, loadTask);
	        	
	        	if (drawable != null) {
	        		photoViewHolder.thumbnail.setImageDrawable(drawable);
	        		photoViewHolder.thumbnail.setTag(null);
	        	}
	        }
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflates the cell without attaching it, because RecyclerView attaches views itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, itemWidth, clickListener);
		}
		
		/**
		 * Sizes each thumbnail as an itemSize square. It passes taps to the PhotoClickListener and
		 * builds the per-photo context menu.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private PhotoClickListener clickListener;
			ImageView thumbnail = null;
			
			public PhotoViewHolder(View itemView, int itemSize, PhotoClickListener clickListener) {
				super(itemView);
				
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				
				// The context menu is wired only when at least one of its two actions is enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));	
				}
			}
			
			@Override
			public final void onClick(View view) {
				if (clickListener != null) {
					int position = this.getAdapterPosition();
					clickListener.openPhoto(position);
				}
			}
			
			@Override
        	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id, and groups 1 and 3 match the
				// cases in onContextItemSelected. A position of -1 there makes the activity defer
				// to the superclass.
				int position = this.getAdapterPosition();
				
        		menu.setHeaderTitle(R.string.photo_context_menu_title);
        		if (wallpaperEnabled) {
        			menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        		}
        		if (shareEnabled) {
        			menu.add(3, position, 0, R.string.photo_context_menu_share);
        		}
        	}
		}
	}
}

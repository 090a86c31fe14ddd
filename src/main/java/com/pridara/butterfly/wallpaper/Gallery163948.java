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

/**
 * Photo gallery index
 **/
public class Gallery163948 extends AndromoActivity implements
		PhotoClickListener {

	/**
	 * Sets whether to enable "Set this photo as wallpaper" feature that appears
	 * in the context menu of each photo. When disabled, the option will not
	 * appear in the menu and users won't be able to set photos as wallpaper.
	 **/
	private static boolean wallpaperEnabled = !DeviceChecks.isRestricted();

	/** Enable or disable the "Share" option in the context menu. **/
	private static boolean shareEnabled = true;


	/**
	 * Helper that decides whether advertisements are shown.
	 **/
	private static AndromoActivity.AdPolicy adPolicy = new AndromoActivity.AdPolicy();

	int themeId = -1;

    PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int pendingPhotoIndex;
    int permissionRequestCode;

    private int lastIndex = -1;
    private boolean wallpaperPending = false;

    final private BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    private int columnWidth = 0;
    private int columnCount = 0;

    private int layoutMode = 1; // layout mode: 0 = list; 1 = grid

    /**
     * The adapter (controller) used to map data to RecyclerView elements.
     **/
    public static final class PhotoAdapter
            extends RecyclerView.Adapter {

        /** String resource that contains the filenames of the photos. **/
        int photoListResId = R.array.Gallery163948_photo_index_files;

        /** Reference that Android resources can be loaded from. **/
        Resources resources;

        /** Filenames of the individual photos, located inside the assets dir. */
        String[] photoFiles;

        /** Background operations manager used for processing the images. **/
        private ImageCache imageLoader = null;

        /** Layout inflater (used to load grid elements into memory). **/
        private final LayoutInflater inflater;

        /** Click listener for elements (opens photos). **/
        private PhotoClickListener clickListener;

        /**
         * Width and height of individual thumbnails displayed in the grid.
         **/
        private int thumbnailSize;

        /**
         * Initializes the adapter.
         **/
       public PhotoAdapter(final Context context, int thumbSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();

            this.photoFiles = resources.getStringArray(photoListResId);
            thumbnailSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                                           int position) {
            PhotoViewHolder photoView = (PhotoAdapter.PhotoViewHolder) holder;
            if (photoView != null && photoView.thumbnail != null) {
                // build path to the file inside the assets directory
                String file = photoFiles[position];
                // This prefix must match the one in getPhotoPath. This adapter reads
                // Gallery163948_photo_index_files, while getPhotoPath reads
                // Gallery163948_photo_files with the same position as index. Both arrays must
                // therefore list the photos in the same order and at the same length.
                file = "Gallery163948/gallery_837441_693820_163948/" + file;

                ImageLoadTask task = new ImageLoadTask(photoView.thumbnail, file);
                // The tag records which asset this possibly recycled view is waiting for. On a
                // cache hit the drawable is set at once and the tag is cleared.
                photoView.thumbnail.setTag(file);
                BitmapDrawable cachedImage = imageLoader.getBitmap(file, task);
                if (cachedImage != null) {
                    photoView.thumbnail.setImageDrawable(cachedImage);
                    photoView.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v, this.thumbnailSize, clickListener);
        }

        /**
         * Item holder that represents a image thumbnail in the grid.
         **/
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener,View.OnCreateContextMenuListener {
            private PhotoClickListener listener;

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView,int size, PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);

                // The listener is attached only when at least one menu option exists, so a long
                // press shows no empty menu.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                // Thumbnails are square, sized to the column width computed in onCreate.
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));

            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.openPhoto(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // getAdapterPosition can be -1 when the holder is not bound. onContextItemSelected
                // passes item id -1 to super instead of treating it as a photo.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // The group id selects the branch in onContextItemSelected: 1 is wallpaper and 3
                // is share. The item id carries the photo index.
                if (wallpaperEnabled)
                    menu.add(1, index, 0,
                            R.string.photo_context_menu_wallpaper);

                if (shareEnabled)
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Receives broadcasts notifying the activity when a new wallpaper has been
     * set. When a change has been registered and the context menu has set a
     * wallpaper, it will display a notification to notify the user.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // wallpaperPending is set only by setWallpaper. Wallpaper changes made by other apps,
            // or through the chooser, therefore show no toast.
            if (wallpaperPending) {
                Toast msg = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                msg.show();

                // The flag is cleared so that one direct set produces one toast.
                wallpaperPending = false;
            }
        }
    }

    private Uri exportPhotoToPictures(int index, boolean forWallpaper) {
        String path = getPhotoPath(index);
        File file = null;
        Uri url = null;

        if (path != "") {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot, so "photo.png" gives ".png".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper exports share the base name "wallpaper", so repeated exports are
                // numbered by uniqueFileUrl rather than overwriting one another.
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileExt = ".jpg";
                        fileName = "wallpaper";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileExt = ".jpg";
                        fileName = "image";
                    }
                }

                File picturesDir = null;
                // getExternalStoragePublicDirectory exists from API 8 on. Older builds compose the
                // same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Gallery Butterfly Wallpaper");
                else
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Gallery Butterfly Wallpaper");

                // create folder
                if (!picturesDir.exists())
                    picturesDir.mkdirs();

                // create file URL
                String uniqueUrl = picturesDir.getAbsolutePath();

                if (uniqueUrl != null) {
                    uniqueUrl = uniqueFileUrl(uniqueUrl, fileName, fileExt);

                    url = Uri.parse(uniqueUrl);
                    if (url != null) {
                        file = new File(url.getPath());

                    }
                }

                if (file != null) {
                    try {
                        // A copy failure is rethrown from copyAssetToFile, so the media scan
                        // broadcast is skipped and the partial file deleted, leaving attach no file.
                        copyAssetToFile(getResources().getAssets().openFd(path), file);

                        // notify media reader that there's a new image available
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url));

                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        file.delete();
                    }
                }
            }

        }
        return url;
    }

    private static String uniqueFileUrl(String directory, String filename, String ext) {
        String url = filename + ext;
        File file = new File(directory, url);

        int i = 0;

        while (file.exists()) {
            i++;
            url = filename + i + ext;
            file = new File(directory, url);
        }

        return "file://" + directory + File.separator + url;
    }

    /**
     * Creates a copy of the specified file using a buffer.
     *
     * @param assetFile the fd to read the asset from directly
     * @param destinationFile destination file
     * @throws IOException if reading or writing fails
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File destinationFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // An 8 KB buffer. Each write uses count because the final read is usually shorter than
            // the buffer.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int count;

            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        } catch (final IOException ioex) {
            ioex.printStackTrace();
            // The exception is logged and rethrown so the caller's catch sees the failure.
            throw ioex;
        } finally {
            // attempt to close the streams cleanly
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }

    }

    /**
     * Attaches an image in the assets directory to another activity.
     *
     * @param index index of the photo within the activity.
     * @param file  filename of the image inside the assets directory.
     */
    private void attach(int index, String file) {
        if (file != "") {
            Uri image = exportPhotoToPictures(index, wallpaperEnabled);

                File imageFile = new File(image.getPath());
                String imageLink = imageFile.getAbsolutePath();

                // get content URI from MediaStore (e.g. 'content://...')
                Cursor mediaCursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{imageLink}, null);

                Uri mediaUri = null;
                if (mediaCursor != null && mediaCursor.moveToFirst()) {
                    final int imageId = mediaCursor.getInt(
                            mediaCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                } else {
                    // No row yet is possible because the scan broadcast sent during export runs
                    // asynchronously. A row is then inserted directly, provided the file was
                    // actually written.
                    if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imageLink);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                if (mediaCursor != null)
                    mediaCursor.close();

                if (mediaUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return; // can't get content from media store
                }


                // build intent
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the chosen app read, and write, the MediaStore entry without
                // holding storage permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // make it a "chooser" so a user can choose which app to open with
                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                // The chooser is started as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // track the action in analytics
                Analytics.trackEvent("Photo", "Set picture as", file);
                Analytics.trackEvent("Photo", "Set picture as");

                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    // When no app accepts ACTION_ATTACH_DATA, the fallback is used if available.
                    // Only otherwise is the wallpaper set straight from the asset.
                    if (FallbackHelper.isAvailable()) {
                        FallbackHelper.launch(this);
                        return;
                    }

                    // no app can take the image, set it as wallpaper directly
                    try {
                        if (file != "")
                            setWallpaper(file);
                    } catch (final NullPointerException npe) {
                        // ignored
                    }
                }
        }
    }

    /**
     * Retrieves the file path of a photo's index.
     *
     * @param index index of the photo within the activity.
     * @return path inside the assets directory or an empty string if unavailable.
     */
    private String getPhotoPath(int index) {
        Resources res = getResources();
        String[] photoFiles = res
                .getStringArray(R.array.Gallery163948_photo_files);
        String path;

        if (photoFiles[index] != "") {
            path = "Gallery163948/gallery_837441_693820_163948/" + photoFiles[index];
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Sets an image from the assets directory as wallpaper directly.
     *
     * @param path path inside the assets directory.
     */
    private void setWallpaper(String path) {
        try {
            // The flag is set before setStream, so the change broadcast finds it already true.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(path);
            try {
                WallpaperManager.getInstance(this)
                        .setStream(is);
            } finally {
                is.close();
            }

            // track the action in analytics
            Analytics.trackEvent("Photo", "Set as wallpaper", path);
            Analytics.trackEvent("Photo", "Set as wallpaper");

        } catch (final IOException ioexception) {
            // The flag is cleared on failure so that a later, unrelated wallpaper change does not
            // show the success toast.
            wallpaperPending = false;

            Toast msg = Toast.makeText(this,
                    R.string.failed_to_set_wallpaper,
                    Toast.LENGTH_LONG);
            msg.show();
        }
    }

    /**
     * Attempts to set a photo as wallpaper.
     *
     * @param index index of the photo within the activity.
     */
    private void applyPhoto(int index) {
        // wallpaperEnabled is static and computed once, when the class loads, from DeviceChecks.
        if (!wallpaperEnabled)	return;

        // Below GINGERBREAD without the attach fallback, the asset stream goes straight to
        // WallpaperManager. No export or chooser is involved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !FallbackHelper.canAttach()) {
            // old devices: set the wallpaper directly
            String path = getPhotoPath(index);

            if (path != "")
                setWallpaper(path);

            return;
        }

        if (wallpaperEnabled) {
            // let the user pick an app to use the picture with
            String path = getPhotoPath(index);
            attach(index, path);
        }
    }

    @Override
    public final void openPhoto(int index){
        Class<?> c;
        try {
            // The content activity is loaded by name; if it cannot be found, tapping a photo does
            // nothing.
            c = Class.forName("com.pridara.butterfly.wallpaper.Gallery163948_Content");
            Intent i = new Intent(this, c);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // move existing instance to foreground
            i.putExtra("index_position", index);
            Navigator.navigate(this, i);

        } catch (ClassNotFoundException cnfex) {
            // activity can't be loaded, forget about it!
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
        return getString(R.string.Gallery163948_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adPolicy.isAllowed(this, "none");
    }

    @Override
    protected final void setMainLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void showBannerAd() {
        super.showBannerAd();

        AdBannerHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int itemId = item.getItemId();

        // The item id is the adapter position set in onCreateContextMenu; -1 means the holder had
        // no position.
        if (itemId != -1) {
            boolean handled = true;

            switch (item.getGroupId()) {
                case 1:{
                    if (wallpaperEnabled) {
                        // check if the permission for writing to external storage was granted (Android M and above)
                        permissionRequestCode = 2;
                        // The index is kept in a field because the permission result arrives
                        // later, in onRequestPermissionsResult, which applies this same photo.
                        pendingPhotoIndex = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // we don't have permission -> check if we need to explain to the user why the permission is required
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String info = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch(which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery163948.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                                break;
                                        }
                                        // any other button will NOT prompt for the permission again
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(info).setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            } else {
                                // we need to prompt the user anyway
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        } else {
                            // we already have the permission
                            applyPhoto(pendingPhotoIndex);
                        }
                    }
                    break;
                }

                // Group 2 is consumed without action. PhotoViewHolder only adds items in groups 1
                // and 3.
                case 2: // tools
                    break;

                case 3:{ // share
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        // build a new share intent
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        String picture = getPhotoPath(itemId);

                        if (picture != "") {
                            // The share uses a content URI with the asset path appended, so
                            // nothing is written to external storage in this branch.
                            Uri pictureURI = Uri.parse("content://com.pridara.butterfly.wallpaper.provider.FileAssetProvider/" + picture);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, pictureURI);

                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);

                        handled = true;
                    }

                    break;
                }
                // Unknown groups fall through to the superclass handler.
                default:{
                    handled = false;
                }
            }

            if (handled) {
                return true; // menu item was handled already
            } else {
                return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the photo waiting for the permission result outlives a recreation, e.g. by rotation
        if (savedInstanceState != null)
            pendingPhotoIndex = savedInstanceState.getInt("pendingPhotoIndex");

        final IntentFilter filter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks the theme id as not yet resolved, so it is looked up at most once per
        // instance.
        if (themeId == -1)
            themeId = AppConfig.getThemeId(this);

        setupTitle(R.string.Gallery163948_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cells are a third of the shorter screen side, then widened to fill the width
            // exactly. At 1080x1920 the width is min(360, 640) = 360, giving 3 columns of 360. At
            // 1920x1080 the width is 360 and 1920/360 = 5 columns, leaving a gap of 5.33 - 5, so
            // the count is raised to 6 and the width reset to 1920/6 = 320.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;

            // make sure all columns fit into the display (e.g. rounding might cause a "free column" at the right of the display)
            if (columnCount < (display.getWidth() / (double)columnWidth))
                columnCount++;

            // Integer division can leave a few pixels unused on the right. For example, 1000/3 =
            // 333 leaves 1 pixel.
            columnWidth = display.getWidth() / columnCount; // reset column width to cover entire display

            // Fixed size holds because the photo list comes from a resource array that never
            // changes while the activity runs.
            recyclerView.setHasFixedSize(true);
            // Any layout mode other than 1 gives a single-column list. Only the grid gets the
            // spacing decoration below.
            switch (layoutMode) {
                default:
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                   break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1){
                float spacingInDp = 4.0F; // spacing between grid items
               recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacingInDp));
            }
            recyclerView.setAdapter(adapter);
        }

        AdBannerHelper.showBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        outState.putInt("pendingPhotoIndex", pendingPhotoIndex);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 2) {
            // Android M
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                applyPhoto(pendingPhotoIndex);
        } else {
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
}

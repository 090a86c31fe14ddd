/*
 * Displays one gallery photo full screen. Each subclass fixes the photo-name array, the asset
 * folder and the title. onCreate joins the folder and the chosen name into an asset path and
 * decodes it into a bare ImageView.
 */
package com.pridara.butterfly.wallpaper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo of a gallery full size: the one at the "index_position" extra of the gallery's
 * photo files.
 */
public abstract class PhotoContentActivity extends Activity {
	private final int photoFilesResId;
	private final String assetFolder;
	private final int titleResId;

	protected PhotoContentActivity(int photoFilesResId, String assetFolder, int titleResId) {
		this.photoFilesResId = photoFilesResId;
		this.assetFolder = assetFolder;
		this.titleResId = titleResId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleResId);

		ImageView photo = new ImageView(this);
		setContentView(photo);

		int index = getIntent().getIntExtra("index_position", 0);
		// assetFolder is concatenated directly with the file name, so it must end in a slash. With
		// no extra the index is 0, the first photo, and an index past the array's end throws here.
		String path = assetFolder + getResources().getStringArray(photoFilesResId)[index];
		try (InputStream in = getAssets().open(path)) {
			photo.setImageDrawable(Drawable.createFromStream(in, path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

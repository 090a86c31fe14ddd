package com.pridara.butterfly.wallpaper;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread into the ImageCache, then shows it on the ImageView
 * if the view, possibly recycled since, still waits for that asset (its tag names it).
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
	private final ImageView view;
	private final String assetPath;

	public ImageLoadTask(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(ImageCache... cache) {
		try (InputStream in = view.getContext().getAssets().open(assetPath)) {
			BitmapDrawable image = new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
			cache[0].images.put(assetPath, image);
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable image) {
		if (image != null && assetPath.equals(view.getTag())) {
			view.setImageDrawable(image);
			view.setTag(null);
		}
	}
}

/*
 * Full-size photo screen for the Gallery163948 index, built from its photo-name array, asset
 * folder and title.
 */
package com.pridara.butterfly.wallpaper;

/**
 * Full-size photo of the Gallery163948 index.
 */
public class Gallery163948_Content extends PhotoContentActivity {
	public Gallery163948_Content() {
		super(R.array.Gallery163948_photo_files, "Gallery163948/gallery_837441_693820_163948/",
				R.string.Gallery163948_activity_title);
	}
}

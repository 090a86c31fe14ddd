/*
 * Full-size photo screen for the Gallery163965 index, built from its photo-name array, asset
 * folder and title.
 */
package com.pridara.butterfly.wallpaper;

/**
 * Full-size photo of the Gallery163965 index.
 */
public class Gallery163965_Content extends PhotoContentActivity {
	public Gallery163965_Content() {
		super(R.array.Gallery163965_photo_files, "Gallery163965/gallery_837441_693820_163965/",
				R.string.Gallery163965_activity_title);
	}
}

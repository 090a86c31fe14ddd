/*
 * Full-size photo screen for the Gallery163949 index, built from its photo-name array, asset
 * folder and title.
 */
package com.pridara.butterfly.wallpaper;

/**
 * Full-size photo of the Gallery163949 index.
 */
public class Gallery163949_Content extends PhotoContentActivity {
	public Gallery163949_Content() {
		super(R.array.Gallery163949_photo_files, "Gallery163949/gallery_837441_693820_163949/",
				R.string.Gallery163949_activity_title);
	}
}

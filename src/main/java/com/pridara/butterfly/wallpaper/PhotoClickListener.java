package com.pridara.butterfly.wallpaper;

/**
 * Implemented by the index screens; their view holders call it when a photo is tapped.
 */
public interface PhotoClickListener {
	void openPhoto(int index);
}

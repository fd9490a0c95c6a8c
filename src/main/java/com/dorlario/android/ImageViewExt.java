/*
 * Adds nothing to ImageView; SharePicActivity's adapter creates its cells as this type and casts
 * recycled ones back to it.
 */
package com.dorlario.android;

import android.content.Context;
import android.widget.ImageView;

/** The ImageView that each grid cell is. */
public class ImageViewExt extends ImageView {
    public ImageViewExt(Context context) {
        super(context);
    }
}

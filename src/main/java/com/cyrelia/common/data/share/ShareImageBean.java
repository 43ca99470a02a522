/*
 * Wraps one bitmap as shareable media; the setter stores the reference it is given, which may be
 * null.
 */
package com.cyrelia.common.data.share;

import android.graphics.Bitmap;

/**
 * A picture to share.
 */
public class ShareImageBean implements IShareMedia {

    private Bitmap image;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}

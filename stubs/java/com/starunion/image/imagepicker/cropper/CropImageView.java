/*
 * Stand-in for the image cropper's view (not served by a registry): only its option enums, with
 * the values the app uses. No crop screen is shown: CropImage.ActivityBuilder crops directly.
 */
package com.starunion.image.imagepicker.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /**
     * Guidelines drawn over the crop frame.
     */
    public enum Guidelines {
        OFF
    }

    /**
     * Shape of the crop frame.
     */
    public enum CropShape {
        RECTANGLE
    }
}

/*
 * Stand-in for the image cropper (not served by a registry). There is no crop screen: the builder
 * crops at once, a centred frame of its aspect ratio scaled to the requested size, saved as a
 * JPEG under the app's cache.
 */
package com.starunion.image.imagepicker.cropper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class CropImage {

    private CropImage() {
    }

    /**
     * A crop of the image at that Uri.
     */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * True when the manifest declares CAMERA and it is not granted: the camera Intent then needs
     * the permission first.
     */
    public static boolean isExplicitCameraPermissionRequired(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.CAMERA)
                    && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Crop options; crop() does the crop.
     */
    public static final class ActivityBuilder {

        private final Uri source;
        private int aspectRatioX;
        private int aspectRatioY;
        private int requestedWidth;
        private int requestedHeight;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Crop-screen option; there is no crop screen here, so it changes nothing.
         */
        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        /**
         * Crop-screen option; there is no crop screen here, so it changes nothing.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * Only RECTANGLE exists here: the crop is the rectangular frame.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        /**
         * Output size; 0 keeps the frame's size.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        /**
         * Frame ratio; unset, the frame is the whole image.
         */
        public ActivityBuilder setAspectRatio(int x, int y) {
            if (x <= 0 || y <= 0) {
                throw new IllegalArgumentException("aspect ratio must be positive");
            }
            aspectRatioX = x;
            aspectRatioY = y;
            return this;
        }

        /**
         * Crops the source: the largest centred frame of the ratio, scaled to the requested size,
         * written to cache/cropped/ as a JPEG. Returns the file's Uri.
         */
        public Uri crop(Context context) throws IOException {
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (aspectRatioX > 0) {
                if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                    width = Math.max(1, (int) ((long) height * aspectRatioX / aspectRatioY));
                } else {
                    height = Math.max(1, (int) ((long) width * aspectRatioY / aspectRatioX));
                }
            }
            Bitmap frame = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            if (requestedWidth > 0 && requestedHeight > 0) {
                frame = Bitmap.createScaledBitmap(frame, requestedWidth, requestedHeight, true);
            }
            File dir = new File(context.getCacheDir(), "cropped");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.fromFile(file);
        }
    }
}

/*
 * Stand-in for the image picker (not served by a registry): starts the camera or the image
 * chooser for a result under its own request codes, asks for CAMERA first when the manifest
 * declares it ungranted, and hands the picked image, cropped when cropping is on, to the Callback.
 * Results and permission answers under other request codes are ignored.
 */
package com.starunion.image.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.starunion.image.imagepicker.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    private static final int REQUEST_CAMERA = 0x3A01;
    private static final int REQUEST_CHOOSER = 0x3A02;
    private static final int REQUEST_CAMERA_PERMISSION = 0x3A03;

    private CharSequence title;
    private boolean cropImage;
    private Callback callback;

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    /**
     * Starts the camera, after the CAMERA prompt when CropImage says it is required.
     */
    public void startCamera(Activity activity, Callback callback) {
        this.callback = callback;
        if (CropImage.isExplicitCameraPermissionRequired(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    /**
     * Starts the system chooser over the apps that give an image.
     */
    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, title), REQUEST_CHOOSER);
    }

    /**
     * A granted CAMERA answer starts the camera; a denied one ends the pick.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION || callback == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            Log.w(TAG, "camera permission denied");
        }
    }

    /**
     * The picked image: the result's Uri, or the camera's thumbnail (extra "data") saved under
     * the cache. Calls onPickImage, then with cropping on cropConfig and onCropImage.
     */
    @SuppressWarnings("deprecation")
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_CHOOSER) || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            Log.d(TAG, "pick cancelled");
            return;
        }
        try {
            Uri uri = data.getData();
            if (uri == null && data.getParcelableExtra("data") instanceof Bitmap) {
                uri = save(activity, data.getParcelableExtra("data"));
            }
            if (uri == null) {
                Log.w(TAG, "no image in the result");
                return;
            }
            callback.onPickImage(uri);
            if (cropImage) {
                CropImage.ActivityBuilder builder = CropImage.activity(uri);
                callback.cropConfig(builder);
                callback.onCropImage(builder.crop(activity));
            }
        } catch (IOException e) {
            Log.w(TAG, "image not read: " + e);
        }
    }

    private static Uri save(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * What the picker tells the app.
     */
    public abstract static class Callback {

        public abstract void onPickImage(Uri imageUri);

        /**
         * Sets the crop options before the crop.
         */
        public void cropConfig(CropImage.ActivityBuilder builder) {
        }

        public void onCropImage(Uri imageUri) {
        }
    }
}

/*
 * Downloads an image over a blocking URL connection with fixed connect and read timeouts. Because
 * the call blocks, it must run off the main thread.
 */
package com.cyrelia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches files from a URL; blocking, so off the main thread.
 */
public class DownloadUtil {

    private static final int TIMEOUT_MS = 15_000;

    private DownloadUtil() {
    }

    /**
     * The image at the URL; fails when it cannot be fetched or is not an image.
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Each timeout is 15 s and applies separately to connecting and to each read. A slow but
        // steady stream can therefore take longer than 15 s in total.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // try-with-resources closes the stream even when decoding fails or throws.
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode. That case is turned into an
            // IOException, so callers handle a single failure path.
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return bitmap;
        }
    }
}

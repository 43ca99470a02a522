/*
 * Process-wide singleton. execute runs work on a cached thread pool, which creates threads as
 * needed and reuses idle ones. The post methods queue work on a Handler bound to the main looper.
 */
package com.sq.sdk.tool.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background pool and its way onto the UI thread.
 */
public class ThreadHelper {

    private static final ThreadHelper sInstance = new ThreadHelper();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static ThreadHelper getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void postRunInUiThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /**
     * The delay counts from this call, after which the runnable runs on the UI thread.
     */
    public void postUiThreadDelayed(Runnable runnable, long delayMillis) {
        mUiHandler.postDelayed(runnable, delayMillis);
    }
}

/*
 * Tracks the most recently created or resumed activity through lifecycle callbacks and clears it
 * when that activity is destroyed. The reference is weak, so getActivity may return null at any
 * time. The static showDialogFragment adds a dialog through the activity's fragment manager.
 */
package com.cyrelia.common.util;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the current activity, fed by the application's activity lifecycle callbacks.
 */
public class SqAtyRef implements Application.ActivityLifecycleCallbacks {

    private static final SqAtyRef sInstance = new SqAtyRef();

    /**
     * Weak, so a finished activity can still be garbage-collected while it is referenced here.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    private SqAtyRef() {
    }

    public static SqAtyRef getInstance() {
        return sInstance;
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Shows the dialog on the current activity; nothing without one.
     */
    public void showDialogFragment(DialogFragment dialog) {
        Activity activity = getActivity();
        if (activity != null) {
            // The tag is the class's simple name, so two dialogs of the same class share one tag.
            showDialogFragment(activity, dialog, dialog.getClass().getSimpleName());
        }
    }

    public static void showDialogFragment(Activity activity, DialogFragment dialog, String tag) {
        // The commit is asynchronous and allows state loss, so it does not throw after
        // onSaveInstanceState. A dialog added then may not come back when the activity is
        // restored.
        activity.getFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    /**
     * Shows a Park dialog on the activity that opened the deep link.
     */
    public static void showParkDialogFragment(Activity activity, DialogFragment dialog, String tag) {
        // Same as showDialogFragment.
        showDialogFragment(activity, dialog, tag);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Setting the activity at creation makes it available before it resumes.
        setActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the reference. For example, if B resumes over A and A
        // is then destroyed, B is kept.
        if (mActivity.get() == activity) {
            mActivity.clear();
        }
    }
}

/*
 * Contract for platform achievement actions: unlocking, incrementing by steps, and showing the
 * achievements screen through a callback that receives an Intent.
 */
package com.sq.hwsocial.platform.achievement;

import android.app.Activity;
import android.content.Intent;

public interface IAchievement {

    void unlock(Activity activity, String id);

    void increment(Activity activity, String id, int stepsToIncrement);

    interface ShowAchievementCallback {
        void onSuccess(Intent intent);
    }

    void showAchievement(Activity activity, ShowAchievementCallback callback);
}

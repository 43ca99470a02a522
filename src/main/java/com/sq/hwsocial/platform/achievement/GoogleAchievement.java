/*
 * Reports achievement actions as analytics events and forwards them to the Google Play Games
 * achievements client, reached through a lazily created singleton. Each method logs first, then
 * reports an event keyed by the achievement id, then calls the client obtained for the given
 * activity. Showing achievements fetches the achievements intent asynchronously and hands it to
 * the caller's callback.
 */
package com.sq.hwsocial.platform.achievement;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class GoogleAchievement implements IAchievement {

    private static final String NAME = "google";
    private static final String TAG = "【Achievement】";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile GoogleAchievement sInstance;

    public static GoogleAchievement getInstance() {
        if (sInstance == null) {
            synchronized (GoogleAchievement.class) {
                if (sInstance == null) {
                    sInstance = new GoogleAchievement();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private GoogleAchievement() {
    }

    @Override
    public void unlock(Activity activity, String id) {
        SqLogUtil.d(TAG + "解锁成就 " + id);
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("achievement_name", id);
        EventReporter.getInstance().report("ugp_achievement_report", valueMap);
        // The client call's result is not observed, so the event above is reported whether or not
        // the unlock succeeds.
        PlayGames.getAchievementsClient(activity).unlock(id);
    }

    @Override
    public void increment(Activity activity, String id, int stepsToIncrement) {
        SqLogUtil.d(TAG + "解锁增量成就 " + id);
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("achievement_name", id);
        valueMap.put("achievement_step", stepsToIncrement);
        // Carries the step count alongside the id, so each increment call produces its own event.
        EventReporter.getInstance().report("ugp_achievement_completed", valueMap);
        PlayGames.getAchievementsClient(activity).increment(id, stepsToIncrement);
    }

    @Override
    public void showAchievement(Activity activity, ShowAchievementCallback callback) {
        SqLogUtil.d(TAG + "展示成就");
        try {
            // Only a success listener is attached, so the callback and popup event run only when
            // the intent arrives; exceptions thrown while building the request are rethrown
            // unchecked.
            PlayGames.getAchievementsClient(activity).getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            HashMap<String, Object> valueMap = new HashMap<>();
                            // Reported with an empty map, since no achievement id applies to
                            // opening the list.
                            EventReporter.getInstance().report("ugp_achievement_popup", valueMap);
                            callback.onSuccess(intent);
                        }
                    });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

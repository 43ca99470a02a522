/*
 * Shows a transparent full-screen placeholder that hands the incoming deep link to ParkAuthManager
 * and acts as its listener. A cancel moves on at once. A successful auth only sets a flag, so the
 * next step runs in onResume when the user comes back from the opened page. Moving on either
 * relaunches the app in a fresh task or just closes, depending on whether this activity is alone
 * in its task.
 */
package com.cyrelia.park;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sq.sdk.tool.util.SqLogUtil;

/**
 * 授权页面
 */
public class ParkAuthActivity extends Activity implements ParkAuthListener {
    private static final String TAG = "【PARK AUTH】";
    private boolean isAuthed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SqLogUtil.d(TAG + "onCreate");
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        if (intent != null) {
            ParkAuthManager.INSTANCE.putDeepLinkData(this, intent.getData(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SqLogUtil.d(TAG + "onNewIntent");

        if (intent != null) {
            isAuthed = false; // 重置授权开关，如果授权失败。后续恢复activity时，不会执行onResume()方法中的goNext();方法
            ParkAuthManager.INSTANCE.putDeepLinkData(this, intent.getData(), this);
        }
    }

    /**
     * When the launch intent is missing, only a log is written and the activity stays open.
     */
    private void goNext() {
        if (whetherCoolBoot()) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            if (launchIntent != null) {
                SqLogUtil.d(TAG + "start launch activity");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
                finish();
            } else {
                SqLogUtil.d(TAG + "Launch activity not found");
            }
        } else {
            SqLogUtil.d(TAG + "finishAuthActivity: ");
            finish();
        }
    }

    /**
     * Returns false only when the first app task holds more than one activity. Any exception, such
     * as from an empty task list, falls back to true.
     */
    public boolean whetherCoolBoot() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.AppTask appTask = am.getAppTasks().get(0);
                if (appTask.getTaskInfo().numActivities > 1) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * activity回退返回时执行
     */
    @Override
    protected void onResume() {
        super.onResume();
        SqLogUtil.d(TAG + "onResume：isAuthed=" + isAuthed);

        // Clearing the flag first means one auth triggers goNext on a single resume only.
        if (isAuthed) {
            isAuthed = false;
            SqLogUtil.d(TAG + "onResume：isAuthed=" + isAuthed + ",then goNext");
            goNext();
        }
    }

    @Override
    public void onAuth() {
        // 如果授权了，isAuthed 置为 true
        isAuthed = true;
    }

    @Override
    public void onCancel() {
        SqLogUtil.d(TAG + "onCancel");
        goNext();
    }
}

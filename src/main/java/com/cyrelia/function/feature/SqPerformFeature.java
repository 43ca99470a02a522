/*
 * Routes dynamic feature calls by string key to two age-rating handlers, and reports each result
 * to the caller as a Bundle. Both handlers fetch the same config asynchronously from the
 * SqAgeAppropriateBean singleton, then turn it into an icon value or a dialog. A lazily created
 * singleton holds no state, so calls can run in any order.
 */
package com.cyrelia.function.feature;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.sq.channel.base.R;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.SqAgeAppropriateBean;
import com.cyrelia.common.ui.dialog.SimpleTextDialog;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;

import java.util.Map;

public class SqPerformFeature {

  private static final String TAG = "【PerformFeat】";

  private SqPerformFeature() {
  }

  /**
   * Marked volatile so the double-checked locking in getInstance never hands another thread a
   * partly built instance.
   */
  private static volatile SqPerformFeature sInstance;

  public static SqPerformFeature getInstance() {
    if (sInstance == null) {
      synchronized (SqPerformFeature.class) {
        if (sInstance == null) {
          sInstance = new SqPerformFeature();
        }
      }
    }
    return sInstance;
  }

  public void performFeature(Activity activity,
      String key, Map<String, Object> param, SqSimpleInternalCallback<Bundle> callback) {
    SqLogUtil.i(TAG + "调用动态接口" + key + ", param=" + param);
    // Any other key does nothing and never calls the callback. A null key throws
    // NullPointerException, because a Java string switch rejects null.
    switch (key) {
      case "AGE_APPROPRIATE_CONFIG":
        getAgeAppropriateIcon(param, callback);
        break;
      case "SHOW_AGE_APPROPRIATE":
        showAgeAppropriateDialog(activity, param, callback);
        break;
    }
  }

  private void getAgeAppropriateIcon(Map<String, Object> param,
      SqSimpleInternalCallback<Bundle> callback) {
    // The config is fetched even when callback is null; the result is then dropped inside the
    // anonymous callback.
    SqAgeAppropriateBean.getInstance()
        .getCpConfig(new SqSimpleInternalCallback<SqAgeAppropriateBean.AgeAppropriateConfigBean>() {
          @Override
          public void onSuccess(SqAgeAppropriateBean.AgeAppropriateConfigBean data) {
            if (callback == null) {
              return;
            }
            Bundle bundle = new Bundle();
            // A null or empty icon becomes "", so a success Bundle always contains the
            // AGE_APPROPRIATE_ICON key.
            if (!TextUtils.isEmpty(data.icon)) {
              bundle.putString("AGE_APPROPRIATE_ICON", data.icon);
            } else {
              bundle.putString("AGE_APPROPRIATE_ICON", "");
            }
            callback.onSuccess(bundle);
          }

          @Override
          public void onFailed(int code, String message) {
            if (callback == null) {
              return;
            }
            callback.onFailed(code, message);
          }
        });
  }

  private void showAgeAppropriateDialog(Activity activity, Map<String, Object> param,
      SqSimpleInternalCallback<Bundle> callback) {
    SqAgeAppropriateBean.getInstance()
        .getCpConfig(new SqSimpleInternalCallback<SqAgeAppropriateBean.AgeAppropriateConfigBean>() {
          @Override
          public void onSuccess(SqAgeAppropriateBean.AgeAppropriateConfigBean data) {
            // The description is the dialog body; without it no dialog is shown.
            String desc = data.desc;
            if (TextUtils.isEmpty(desc)) {
              if (callback != null) {
                // Failure code -1 marks a missing description, which callers can tell apart from
                // config-fetch failures that keep their own code.
                callback.onFailed(-1, "Empty Desc");
              }
              return;
            }
            String title = SqResUtilEx.getStringById(R.string.sy37_str_age_appropriate_title);
            // The dialog is tagged with its simple class name, and success is reported right after
            // the show request with an empty Bundle, not when the dialog closes.
            SqAtyRef.showDialogFragment(activity,
                SimpleTextDialog.newInstance(title, desc),
                SimpleTextDialog.class.getSimpleName());
            if (callback != null) {
              callback.onSuccess(new Bundle());
            }
          }

          @Override
          public void onFailed(int code, String message) {
            if (callback == null) {
              return;
            }
            callback.onFailed(code, message);
          }
        });
  }

}

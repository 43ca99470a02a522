/*
 * Runs platform initialization: activation through MActiveHelper, then HTTP DNS host setup, then
 * an optional update dialog. The listener receives onInitFail if activation fails. Otherwise it
 * receives onInitSuccess, either at once or after the update dialog is dismissed. The update
 * decision is saved through SqUpdateConfigBean.save before success is reported on every path.
 */
package com.cyrelia.function.init.business;

import android.app.Activity;
import android.content.Context;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqUpdateConfigBean;
import com.cyrelia.common.net.httpdns.SqHttpDnsHelper;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.sqchannel.ui.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * -----------------------------
 * <p>功能描述： 平台初始化</p>
 * -----------------------------
 */

public class PlatformInit {

  private static final String TAG = "【Init】";

  /**
   * 初始化方法
   *
   * @param listener 初始化监听器
   */
  public void init(SdkInitListener listener) {
    MActiveHelper helper = new MActiveHelper();
    helper.active(new MActiveHelper.ActiveListener() {
      @Override
      public void onActiveFail(SqInitError initError) {
        listener.onInitFail(initError);
      }

      @Override
      public void onActiveSuccess(SqUpdateConfigBean updateInfo) {
        // Hosts are built before handleUpdate, so they are ready by the time the listener hears
        // onInitSuccess.
        SqHttpDnsHelper.getInstance().buildDnsHost();
        handleUpdate(listener, updateInfo);
      }
    });
  }

  /**
   * 处理更新配置
   *
   * @param listener   初始化监听器
   * @param updateInfo 更新配置
   */
  private void handleUpdate(SdkInitListener listener, SqUpdateConfigBean updateInfo) {
    Context context = SQContextWrapper.getApplicationContext();
    // A null config is treated as "no update" and takes the else branch.
    if (updateInfo != null && updateInfo.checkUpdate(context)) {
      SqLogUtil.d(TAG + "触发显示更新弹窗");
      // 持久化存储更新配置
      SqUpdateConfigBean.save(true, updateInfo.mUpdateType);
      Activity activity = SqAtyRef.getInstance().getActivity();
      // Init still succeeds without a usable foreground Activity; only the dialog is skipped.
      if (activity == null || activity.isFinishing()) {
        SqLogUtil.w(TAG + "Activity无效, 无法显示更新弹窗");
        listener.onInitSuccess();
        return;
      }
      Map<String, Object> params = new HashMap<>();
      params.put("type", updateInfo.mUpdateType);
      params.put("url", updateInfo.mUrl);
      params.put("title", updateInfo.mTitle);
      params.put("content", updateInfo.mContent);
      // The page-show event is reported before the dialog is created or shown.
      EventReporter.getInstance().reportPageShow("更新弹窗", params);
      // The first argument is true only when mUpdateType equals 1.
      UpdateDialog dialog = UpdateDialog.newInstance(updateInfo.mUpdateType == 1,
          updateInfo.mContent, updateInfo.mUrl);
      // Success is deferred to dismissal; while the dialog stays open, the listener gets no call.
      dialog.setOnDismissListener(
          dialogInterface -> listener.onInitSuccess());
      SqAtyRef.showDialogFragment(activity, dialog, UpdateDialog.class.getSimpleName());
    } else {
      // 持久化存储更新配置
      SqUpdateConfigBean.save(false);
      listener.onInitSuccess();
    }
  }
}

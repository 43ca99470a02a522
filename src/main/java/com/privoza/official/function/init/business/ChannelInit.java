/*
 * Runs the channel part of SDK initialization: app-open reporting, activation through
 * SActiveHelper, and then the privacy agreement flow, which decides when SdkInitListener hears
 * success or failure. Activation failure does not stop init; it only drops the activation bean,
 * which carries the resign flag and the privacy version. On first launch the first-run agreement
 * is shown, or skipped by a switch, with an optional permission request before or after it. On
 * later launches a resign dialog appears only when the server's privacy version is newer than the
 * one stored under KEY_RESIGN_PRIVACY_VERSION. Accepted versions are written back to that key.
 */
package com.privoza.official.function.init.business;

import android.app.Activity;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqPermissionConfigBean;
import com.cyrelia.common.data.bean.SqSwitchBean;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.SqAppFlagUtil;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.permission.OnPermissionCallback;
import com.cyrelia.common.util.permission.SqPermissionUtil;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.media.statistics.event.reporter.MediaReporter;
import com.cyrelia.platform.business.net.PlatformHttp;
import com.cyrelia.platform.ui.FirstLoginAgreementCommonDialog;
import com.cyrelia.privacy.ConsentInformation;
import com.cyrelia.privacy.IPrivacy;
import com.cyrelia.sqchannel.privacy.SqPrivacyManager;

import java.util.List;

public class ChannelInit {

    private static final String TAG = "【Init】";

    /**
     * Preference key for the last privacy version the user accepted; checkPrivacyUpdate reads it
     * and savePrivacyVersion writes it.
     */
    private static final String KEY_RESIGN_PRIVACY_VERSION = "KEY_RESIGN_PRIVACY_VERSION";

    /**
     * Reporting runs first and waits for nothing; the listener is called later, from the
     * activation and agreement callbacks.
     */
    public void init(SdkInitListener listener) {
        // 上报
        report();

        // 激活
        active(listener);
    }

    private void report() {
        // A first-open launch reports both the first-open and the app-open events; other launches
        // report only the app-open event.
        if (SqAppFlagUtil.isFirstOpen()) {
            SqLogUtil.i(TAG + "首次打开，日志上报");
            MediaReporter.getInstance().reportFirstOpen();
        }
        MediaReporter.getInstance().reportAppOpen();
    }

    private void active(SdkInitListener listener) {
        new SActiveHelper().active(new SActiveHelper.SActiveListener() {

            @Override
            public void onInitSuccess(SActiveHelper.SActiveBean bean) {
                checkPrivacy(bean, listener);
            }

            @Override
            public void onInitFail(SqInitError error) {
                // On a later launch this null bean makes checkPrivacyUpdate end at once with
                // success; on first launch it leaves no version to save.
                checkPrivacy(null, listener);
            }
        });
    }

    private void checkPrivacy(SActiveHelper.SActiveBean bean, SdkInitListener listener) {

        // 不是首次打开
        if (!SqAppFlagUtil.isFirstOpen()) {
            SqLogUtil.d(TAG + "非首次运行, 检查协议是否有更新");
            checkPrivacyUpdate(bean, listener);
            return;
        }

        // 首次打开, 判断是否在协议前申请权限
        if (SqPermissionConfigBean.getInstance().canShowAgreementBefore()) {
            // 协议前展示权限
            SqPermissionConfigBean.getInstance().saveIfFirstOpen();
            // The permission request is started and the agreement is shown right after it, without
            // waiting for the permission result.
            checkPermission();
        }

        // 展示协议
        showFirstAgreement(bean, listener);
    }

    private void checkPermission() {
        List<String> permissions = SqPermissionConfigBean.getInstance().getPermissions();
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null) {
            SqLogUtil.e("activity 为空");
        }
        // The result is only logged; nothing in the init flow depends on which permissions were
        // granted.
        SqPermissionUtil.with(activity)
                .permissions(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        SqLogUtil.d("【Permission】权限都同意了");
                    }
                });
    }

    private void showFirstAgreement(SActiveHelper.SActiveBean bean, SdkInitListener listener) {
        // 不弹隐私协议时直接通过
        if (SqSwitchBean.getInstance().isUserProtocolDisable()) {
            SqLogUtil.w(TAG + "用户协议配置不显示服务条款弹窗, 渠道激活结束");
            // 设置所有人默认同意隐私政策
            SdkPrivacy.getInstance().setAllUserConsent();
            // With the dialog switched off, consent is confirmed to the server and the version is
            // saved as if the user had accepted.
            PlatformHttp.confirmPrivacy(true);
            savePrivacyVersion(bean);
            listener.onInitSuccess();
            return;
        }

        // 展示服务条款协议
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.w(TAG + "Activity无效, 无法显示服务条款弹窗, 渠道激活结束");
            BuglessAction.reportCatchException(new IllegalStateException("Activity Invalid"), "服务条款无法显示", BuglessActionType.S_INIT);
            // The third argument tells the failures apart: -1 means no usable Activity, -2 means
            // the user declined, and -3 means showing the dialog threw IllegalArgumentException.
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_FIRST_AGREEMENT, "Activity Invalid", -1, null));
            return;
        }

        try {
            SqLogUtil.d(TAG + "安装后首次运行, 显示服务条款弹窗");
            EventReporter.getInstance().reportPageShow("首次激活服务条款弹窗");
            SqPrivacyManager.getInstance().requestConsent(activity, null, new IPrivacy.OnConsentListener() {

                @Override
                public void onConsented(ConsentInformation consentInformation) {
                    SqLogUtil.i(TAG + "同意服务条款, 渠道激活结束");
                    // Consent is confirmed and the version saved before the optional
                    // after-agreement permission request and before success is reported.
                    PlatformHttp.confirmPrivacy(true);
                    savePrivacyVersion(bean);

                    // 同意后申请权限
                    if (SqPermissionConfigBean.getInstance().canShowAgreementAfter()) {
                        SqPermissionConfigBean.getInstance().saveIfFirstOpen();
                        checkPermission();
                    }

                    listener.onInitSuccess();
                }

                @Override
                public void onDenied() {
                    // A decline is still sent to the server, as false, before init fails.
                    PlatformHttp.confirmPrivacy(false);
                    listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_FIRST_AGREEMENT, "Reject", -2, null));
                }
            });
        } catch (IllegalArgumentException e) {
            BuglessAction.reportCatchException(e, "服务条款显示异常", BuglessActionType.S_INIT);
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_FIRST_AGREEMENT, "Dialog Error", -3, e.getMessage()));
        }
    }

    private void checkPrivacyUpdate(SActiveHelper.SActiveBean bean, SdkInitListener listener) {
        // 检查是否需要显示重签弹窗
        if (bean == null) {
            SqLogUtil.w(TAG + "无重签弹窗配置, 渠道激活结束");
            listener.onInitSuccess();
            return;
        }

        // Example: needResignPrivacy true with privacyVersion 0 ends here with success, since only
        // positive versions are tracked.
        if (!bean.needResignPrivacy || bean.privacyVersion <= 0) {
            SqLogUtil.w(TAG + "配置无需显示重签弹窗, 渠道激活结束");
            listener.onInitSuccess();
            return;
        }

        SqLogUtil.i(TAG + "协议更新, version: " + bean.privacyVersion);

        // 检查是否需要弹出重签弹窗
        int resignVersion = SpUtils.getInstance().getInt("sq_prefs_sea", KEY_RESIGN_PRIVACY_VERSION);
        // Example: a server version of 3 against a stored 2 shows the dialog, while a stored 3 or
        // higher means this version was already accepted.
        if (bean.privacyVersion > resignVersion) {
            showResignPrivacy(bean, listener);
        } else {
            SqLogUtil.w(TAG + "配置version小于等于本地version(" + resignVersion + "), 无需显示重签弹窗, 渠道激活结束");
            listener.onInitSuccess();
        }
    }

    private void showResignPrivacy(SActiveHelper.SActiveBean bean, SdkInitListener listener) {
        // 显示重签协议弹窗
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.w(TAG + "Activity无效, 无法显示重签弹窗, 渠道激活结束");
            BuglessAction.reportCatchException(new IllegalStateException("Activity Invalid"), "重签弹窗无法显示", BuglessActionType.S_INIT);
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_RESIGN_PRIVACY, "Activity Invalid", -1, null));
            return;
        }

        try {
            SqLogUtil.d(TAG + "显示重签弹窗");
            EventReporter.getInstance().reportPageShow("重签协议弹窗");
            FirstLoginAgreementCommonDialog agreementDialog = FirstLoginAgreementCommonDialog.newInstance(999);
            agreementDialog.setAcceptListener(new FirstLoginAgreementCommonDialog.AgreementAcceptListener() {

                @Override
                public void onAccept() {
                    SqLogUtil.i(TAG + "同意重签协议, 渠道激活结束");
                    // 同意重新签约
                    PlatformHttp.confirmPrivacy(true, 2);
                    savePrivacyVersion(bean);
                    EventReporter.getInstance().reportBtnClick("agreement_resigned_agree");
                    listener.onInitSuccess();
                }

                @Override
                public void onReject() {
                }
            });

            // Back presses and outside taps cannot dismiss it.
            agreementDialog.setCancelable(false);
            SqAtyRef.getInstance().showDialogFragment(agreementDialog);
        } catch (IllegalArgumentException e) {
            BuglessAction.reportCatchException(e, "重签弹窗显示异常", BuglessActionType.S_INIT);
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_RESIGN_PRIVACY, "Dialog Error", -3, e.getMessage()));
        }
    }

    private void savePrivacyVersion(SActiveHelper.SActiveBean bean) {
        // 同意后, 保存版本号
        if (bean != null && bean.privacyVersion > 0) {
            SpUtils.getInstance().putInt("sq_prefs_sea", KEY_RESIGN_PRIVACY_VERSION, bean.privacyVersion, true);
        }
    }
}

/*
 * Declares the JavaScript bridge contract: the name under which the native object is exposed, the
 * page operations, and the native features a page may call. JSPageOperationEx merges confirm with
 * the webview library's JSPageOperation, so one page proxy serves both.
 */
package com.cyrelia.common.other;

import com.sq.webview.view.JSPageOperation;

public interface JsInterface {

    String TAG = "【JS】";

    // js中用于获取本地功能的对象
    String JS_FUN_NAME = "Tools";

    // 页面操作
    interface PageInterface {

        void confirm();
    }

    // 功能相关
    interface FunctionInterface {

        /**
         * 显示文本
         *
         * @param text 提示文本
         */
        void showTips(String text);

        /**
         * 获取app信息
         */
        String getAndroidAppInfo();

        /**
         * 获取user信息
         */
        String getAndroidUserInfo();

        /**
         * 打开帐号绑定页面
         */
        void openBindPage();

        /**
         * 打开原生分享页
         */
        void share(String data);

        /**
         * 拉起 messenger 聊天页
         */
        void openMessenger(String pageRef);
    }

    interface JSPageOperationEx extends PageInterface, JSPageOperation {
    }
}

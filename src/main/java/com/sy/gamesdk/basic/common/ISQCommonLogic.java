package com.sy.gamesdk.basic.common;

/**
 * Entry points the game calls into the SDK. Most arguments arrive as one JSON string rather than
 * typed parameters, so the JSON field names are the contract between game and SDK.
 */
public interface ISQCommonLogic {
    void init(String json);
    void getAgeAppropriateIcon();
    void showAgeAppropriateDialog(String json);
    void login(String json);
    void showExitDialog(String json);
    void pay(String json);
    void createRole(String roleJson);
    void upgradeRole(String roleJson);
    void submitRole(String roleJson);
    void changeAccount(String accountJson);
    //获取app配置信息
    String getAppConfig();

    /**
     * 写入数据到文件
     *
     * @param fileName 文件路径
     * @param fileData 文件数据
     * @return 文件最终全路径
     */
    String writeBytesToFile(String fileName, byte[] fileData);

    /**
     * 分享
     *
     * @param json 数据
     */
    void share(String json);

    /**
     * 打开WebView
     *
     * @param json 数据
     */
    void openWebUrl(String json);

    /**
     * 执行扩展功能
     *
     * @param functionParams 包括功能名，和参数
     */
    void performFeature(String functionParams);

    /**
     * 写日志
     *
     * @param json 数据
     */
    void nativeLog(String json);
}

/*
 * Static helpers that map between the game-facing request and response models and the platform's
 * beans. Payment and role data go out as SqPayBean and RoleInfoBean, and share data becomes a
 * platform type, a content type and a media object. Platform config and user info come back as
 * SQAppConfigBean and SQUserBean. Two helpers parse JSON strings from the game into a web URL
 * object and a string list. Unmatched share codes, unparseable JSON and unparseable role ids yield
 * null, empty or zero values rather than a thrown exception.
 */
package com.sy.oversea;

import android.graphics.BitmapFactory;

import com.sy.gamesdk.basic.common.model.request.SQPayInfo;
import com.sy.gamesdk.basic.common.model.request.SQRoleInfo;
import com.sy.gamesdk.basic.common.model.request.SQShareInfo;
import com.sy.gamesdk.basic.common.model.request.SQWebUrlInfo;
import com.sy.gamesdk.basic.common.model.response.SQAppConfigBean;
import com.sy.gamesdk.basic.overseas.model.response.SQUserBean;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.ShareImageBean;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.platform37.user.SqUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SQOverseasConvert {
    /**
     * 把 玩家支付的数据模型 转换成 SYSDK数据模型
     *
     * @param payInfo 玩家支付的数据模型
     * @return SYSDK数据模型
     */
    static SqPayBean convertPayInfoToSqPayBean(SQPayInfo payInfo) {
        SqPayBean bean = new SqPayBean();
        long roleId;
        try {
            // The game passes roleId as text but the platform bean takes a long: "123456" becomes
            // 123456, while a null, empty or non-numeric id such as "abc" throws, is caught, and
            // becomes 0.
            roleId = Long.parseLong(payInfo.roleId);
        } catch (Exception e) {
            roleId = 0;
            e.printStackTrace();
        }
        // Each setter returns the bean so the calls chain. Some names differ between the two
        // models: moneyCurrencyName goes to currency name, orderTime to time and orderSignature to
        // sign.
        bean
                .setOrderId(payInfo.orderId)
                .setProductName(payInfo.productName)
                .setServerId(payInfo.serverId)
                .setServerName(payInfo.serverName)
                .setExtend(payInfo.extend)
                .setRoleId(roleId)
                .setRoleName(payInfo.roleName)
                .setRoleLevel(payInfo.roleLevel)
                .setProductDesc(payInfo.productDesc)
                .setProductId(payInfo.productId)
                .setCurrencyName(payInfo.moneyCurrencyName)
                .setMoney(payInfo.money)
                .setRadio(payInfo.radio)
                .setTime(payInfo.orderTime)
                .setSign(payInfo.orderSignature);
        return bean;
    }

    /**
     * 把 玩家创建角色的数据模型 转换成 SYSDK数据模型
     *
     * @param roleInfo 玩家创建角色的数据模型
     * @return SYSDK数据模型
     */
    static RoleInfoBean convertRoleInfoToRoleInfoBean(SQRoleInfo roleInfo) {
        RoleInfoBean infoBean = new RoleInfoBean();
        // The creation and upgrade times are narrowed to int by the casts, and every other field
        // is copied unchanged.
        infoBean
                .setServerId(roleInfo.serverId)
                .setServerName(roleInfo.serverName)
                .setRoleId(roleInfo.roleId)
                .setRoleName(roleInfo.roleName)
                .setRoleLevel(roleInfo.roleLevel)
                .setVipLevel(roleInfo.vipLevel)
                .setPartyName(roleInfo.partyName)
                .setRoleCreateTime((int) roleInfo.roleCreateTime)
                .setRoleLevelUpTime((int) roleInfo.roleUpgradeTime)
                .setRoleBalance(roleInfo.roleBalance);
        return infoBean;
    }

    static SQWebUrlInfo convertJsonToWebUrlInfo(String jsonStr) {
        SQWebUrlInfo webUrlInfo = new SQWebUrlInfo();
        try {
            // A missing "url" key gives an empty string from optString, and malformed JSON also
            // sets an empty url, so in both cases the result holds "" rather than null.
            JSONObject object = new JSONObject(jsonStr);
            webUrlInfo.url = object.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            webUrlInfo.url = "";
        }
        return webUrlInfo;
    }

    /**
     * SqWanConfigBean 数据模型 转换 SQAppConfigBean 数据模型
     */
    static SQAppConfigBean convertSqWanConfigBeanToSQAppConfigBean(SqWanConfigBean info) {
        SQAppConfigBean bean = new SQAppConfigBean();
        // Only game id, partner (stored as partnerId) and refer are copied; other config fields
        // keep the SQAppConfigBean defaults.
        bean.gameId = info.getGameId();
        bean.partnerId = info.getPartner();
        bean.refer = info.getRefer();
        return bean;
    }

    /**
     * 把 分享平台类型 转换成 SharePlatformType 平台类型
     */
    static SharePlatformType convertSQSharePlatformToSharePlatformType(int platform) {
        // Codes 200, 201 and 202 select Facebook, Instagram and Line, and any other code returns
        // null, which leaves no share target.
        switch (platform) {
            case 200:
                return SharePlatformType.FACEBOOK;
            case 201:
                return SharePlatformType.INSTAGRAM;
            case 202:
                return SharePlatformType.LINE;
            default:
                return null;
        }
    }

    /**
     * 把 分享内容类型 转换成 ShareContentType 分享内容类型
     */
    static ShareContentType convertSQShareTypeToShareContentType(int shareType) {
        // Uses the same content codes as convertSQShareInfoToShareMedia, 1 for photo and 2 for
        // link, and other codes give null.
        switch (shareType) {
            case 1:
                return ShareContentType.PHOTO;
            case 2:
                return ShareContentType.LINK;
            default:
                return null;
        }
    }

    /**
     * 把 SQShareInfo 分享数据 转换成 IShareMedia 分享数据
     */
    static IShareMedia convertSQShareInfoToShareMedia(SQShareInfo shareInfo) {
        // Type 1 reads only imageLocalPath, and type 2 uses title, describe, url and
        // thumbLocalPath. BitmapFactory.decodeFile returns null for a missing or undecodable file,
        // so the image or thumbnail can be null while the bean is still returned.
        switch (shareInfo.shareType) {
            case 1:
                ShareImageBean imageBean = new ShareImageBean();
                imageBean.setImage(BitmapFactory.decodeFile(shareInfo.imageLocalPath));
                return imageBean;
            case 2:
                ShareWebBean webBean = new ShareWebBean();
                webBean.setTitle(shareInfo.title);
                webBean.setDescription(shareInfo.describe);
                webBean.setWebPageUrl(shareInfo.url);
                webBean.setThumb(BitmapFactory.decodeFile(shareInfo.thumbLocalPath));
                return webBean;
            default:
                return null;
        }
    }

    /**
     * 把 SqUserInfo 登陆回调数据 转换成 SQUserBean 登陆回调数据
     */
    static SQUserBean convertSqUserInfoToSQUserBean(SqUserInfo info) {
        // A null login result maps to null instead of an empty user bean.
        if (info == null) return null;
        return new SQUserBean(info.uid, info.accountType);
    }

    /**
     * json数组转换成String List,只适用与json string 的数组
     *
     * @param jsonStr json数组字符串
     */
    static List<String> convertJsonToStringArray(String jsonStr) {
        // Null input returns null, but malformed JSON returns an empty list because the JSONArray
        // constructor throws before any add. Non-string elements are turned into text by
        // optString, so ["a", 5] gives ["a", "5"].
        if (jsonStr == null) return null;
        List<String> stringList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                stringList.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }
}

/*
 * Role and server details read from JSON by Gson. The two times are longs: a missing key leaves 0,
 * and a non-numeric value sends the whole parse to an empty instance.
 */
package com.sy.gamesdk.basic.common.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQRoleInfo {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String vipLevel;
    public String partyName;
    public long roleCreateTime;
    public long roleUpgradeTime;
    public String roleBalance;

    public static SQRoleInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQRoleInfo.class);
    }
}

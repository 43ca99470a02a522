/*
 * Holds the game's current role as a chainable builder: each setter stores its value and returns
 * the same object, so a role can be filled in one expression. Server, role, VIP level and balance
 * are kept as strings, and the two times as ints.
 */
package com.cyrelia.common.data.bean;

/**
 * The game's current role.
 */
public class RoleInfoBean {
    /**
     * Ids and levels are kept as the strings the game passes; nothing here parses or checks them.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String partyName;
    /**
     * The create and level-up times are plain ints and stay 0 when never set.
     */
    private int roleCreateTime;
    private int roleLevelUpTime;
    private String roleBalance;

    public String getServerId() {
        return serverId;
    }

    /**
     * Returns this, so calls chain, e.g. new RoleInfoBean().setServerId("1").setRoleId("42").
     */
    public RoleInfoBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleInfoBean setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleInfoBean setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleInfoBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public RoleInfoBean setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public RoleInfoBean setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    /**
     * Party name, the two times and the balance have setters but no getters in this class.
     */
    public RoleInfoBean setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public RoleInfoBean setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
        return this;
    }

    public RoleInfoBean setRoleLevelUpTime(int roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
        return this;
    }

    public RoleInfoBean setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
        return this;
    }
}

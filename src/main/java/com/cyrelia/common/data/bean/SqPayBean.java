/*
 * Carries one payment order from the game as a chainable builder, where each setter returns the
 * same object. Amounts, times and the signature are kept as the strings the game passes, and only
 * the role id is a number.
 */
package com.cyrelia.common.data.bean;

/**
 * The game's order to pay for: its order id, product, price and role.
 */
public class SqPayBean {
    private String orderId;
    private String productName;
    private String serverId;
    private String serverName;
    private String extend;
    /**
     * Unlike RoleInfoBean's string role id, this is a long, so copying between the two needs a
     * conversion; it is 0 until set.
     */
    private long roleId;
    private String roleName;
    private String roleLevel;
    private String productDesc;
    private String productId;
    private String currencyName;
    /**
     * The amount stays a string, so nothing here rounds it or does currency arithmetic; the text
     * the game passes is what is read back.
     */
    private String money;
    /**
     * Has a setter but no getter in this class.
     */
    private String radio;
    private String time;
    /**
     * Stored as passed; nothing here computes or checks it.
     */
    private String sign;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns this, so calls chain, e.g. new SqPayBean().setOrderId("A1").setMoney("0.99").
     */
    public SqPayBean setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public SqPayBean setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public SqPayBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    /**
     * Server name, role level and product description can be set but cannot be read back through
     * this class.
     */
    public SqPayBean setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getExtend() {
        return extend;
    }

    public SqPayBean setExtend(String extend) {
        this.extend = extend;
        return this;
    }

    public long getRoleId() {
        return roleId;
    }

    public SqPayBean setRoleId(long roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public SqPayBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SqPayBean setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public SqPayBean setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public SqPayBean setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public SqPayBean setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public String getMoney() {
        return money;
    }

    public SqPayBean setMoney(String money) {
        this.money = money;
        return this;
    }

    public SqPayBean setRadio(String radio) {
        this.radio = radio;
        return this;
    }

    public String getTime() {
        return time;
    }

    public SqPayBean setTime(String time) {
        this.time = time;
        return this;
    }

    public String getSign() {
        return sign;
    }

    public SqPayBean setSign(String sign) {
        this.sign = sign;
        return this;
    }
}

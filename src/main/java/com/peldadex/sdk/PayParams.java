/*
 * Holds one purchase as plain get/set fields: the game fills the request fields, and the PeldaDex
 * order id and the channel order id are set on the same object later, so one instance carries a
 * purchase from request to result. Nothing here validates, copies or defaults a value.
 */
package com.peldadex.sdk;

/**
 * 支付参数: what the game passes to PeldaDexPlatform.pay. price is in yuan; the order and the
 * reports take it in cents.
 */
public class PayParams {

    /**
     * Unset strings stay null and unset ints stay 0; a caller that skips a setter passes those
     * defaults on.
     */
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Yuan as a double, not cents: 6.0 here stands for 600 cents where the order and the reports
     * need cents, and a yuan value such as 0.1 has no exact binary form, so the conversion has to
     * round.
     */
    private double price;
    /**
     * How many items are bought; 0 if never set.
     */
    private int buyNum;
    private int coinNum;
    private String currencyType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String vip;
    private String payNotifyUrl;
    private String extension;
    /**
     * The game's own order id, distinct from orderID (PeldaDex's) and channelOrderID (the
     * channel's); three ids for one purchase.
     */
    private String gameOrderId;
    private String orderID;
    private String channelOrderID;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    /** The PeldaDex order id that PeldaDexProxy.getOrder got for these params. */
    public String getOrderID() {
        return orderID;
    }

    /**
     * orderID stays null until this is called, so reading getOrderID before an order is made gives
     * null.
     */
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /** The channel's own order id, once the channel has paid. */
    public String getChannelOrderID() {
        return channelOrderID;
    }

    public void setChannelOrderID(String channelOrderID) {
        this.channelOrderID = channelOrderID;
    }
}

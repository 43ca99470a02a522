/*
 * Names each store; desc is also the key PluginManager uses to look up that store's plugins.
 */
package com.cyrelia.iap;

/**
 * The store a payment goes through; desc is its name (also the plugin name).
 */
public enum PayType {
    GOOGLE("google");

    public final String desc;

    PayType(String desc) {
        this.desc = desc;
    }
}

/*
 * Reads network facts on demand and keeps no state. The address comes from walking the network
 * interfaces. The network type and VPN check both read the active network's capabilities through
 * one shared helper, and either answers a fallback instead of throwing when nothing is available.
 */
package com.cyrelia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: its address, the kind of the active network, and whether a VPN carries it.
 */
public class SqNwkUtil {

    private SqNwkUtil() {
    }

    /**
     * The first IPv4 address that is not loopback, or "".
     */
    public static String getIPAddress(Context context) {
        try {
            // getNetworkInterfaces can return null. Collections.list then throws, and the catch
            // below answers "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte address is IPv4, while IPv6 addresses have 16 bytes. The first
                    // match in the system's interface order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "";
    }

    /**
     * "wifi", "mobile", "ethernet", "other", or "none" without an active network.
     */
    public static String getNetType(Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null) {
            return "none";
        }
        // A network can list several transports, and the first match in this order (wifi, mobile,
        // ethernet) decides the answer.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }

    public static boolean vpnActive(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    private static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives null, which callers read as
        // "none" or as no VPN.
        Network network = cm != null ? cm.getActiveNetwork() : null;
        return network != null ? cm.getNetworkCapabilities(network) : null;
    }
}

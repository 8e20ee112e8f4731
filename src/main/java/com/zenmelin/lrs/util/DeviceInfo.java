/*
 * Reads a MAC-style device identifier: below Android 6.0 (API 23) from the Wi-Fi connection info,
 * and otherwise by scanning network interfaces for a hardware address. getNormalizedMac lowercases
 * that result and strips its colons. The device model and OS release come straight from Build.
 */
package com.zenmelin.lrs.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

    public static String getDeviceId(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getWifiMacAddress(context);
        } else {
            return getInterfaceMacAddress();
        }
    }

    // 仅仅 6.0 以下使用
    public static String getWifiMacAddress(Context context) {
        // Returns "" when there is no Wi-Fi manager or connection info, or when any exception is
        // thrown, and the text "null" when the reported MAC is null or empty.
        String mac = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
                if (mac == null || mac.equals("")) {
                    mac = "null";
                }
            }
        } catch (Exception e) {
            mac = "";
        }
        return mac;
    }

    @SuppressLint("NewApi")
    public static String getInterfaceMacAddress() {
        String mac = "";
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            // Each interface that has a hardware address overwrites mac, so the last such
            // interface in enumeration order is returned.
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte addressByte : address) {
                    // %02X prints a byte as two unsigned uppercase hex digits, so bytes 0x0A and
                    // -1 give "0A:FF:" before the trailing colon is removed.
                    buf.append(String.format("%02X:", addressByte));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                mac = buf.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // If no interface has an address, or a SocketException occurs, the fixed text "mac
        // exception" is returned.
        return ( mac.equals("") ? "mac exception" : mac);
    }

    // 规格化 MAC 地址, 小写并且删除所有 :
    public static String getNormalizedMac(Context context) {
        String mac = getDeviceId(context);
        // Null or empty results pass through unchanged; otherwise "0A:FF" becomes "0aff".
        return mac == null || "".equals(mac) ? mac : mac.toLowerCase().replaceAll(":","");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

}

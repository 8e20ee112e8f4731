/*
 * Joins manufacturer, model, the word Android and the OS release, separated by spaces.
 */
package com.talsaren.android;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息：厂商、型号和系统版本，初始化 SDK 时读取一次。
 */
public class DeviceInfo {

	public static String getDeviceInfo(Context ctx) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}

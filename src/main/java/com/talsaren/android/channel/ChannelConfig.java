package com.talsaren.android.channel;

import com.talsaren.android.account.AccountReporter;

/**
 * 渠道设置，以及联运配置表（TABLE_NAME_UNIONCONFIG）中 Facebook 和 Google Play 两行的键：
 * segment（分包名）和 channel（渠道）。
 */
public class ChannelConfig {

	public static String unionKey = "union";
	public static String facebookKey = "facebook";
	public static String googlePlayType = "union";
	public static String googlePlayName = "googleplay";

	/**
	 * Stays empty until setChannel is called.
	 */
	public static String channel = "";

	/**
	 * @param debug 是否输出 SDK 日志（LogUtil 在 logLevel 为 0 时不输出）
	 */
	public static void setChannel(String channel, boolean debug) {
		ChannelConfig.channel = channel;
		// Any debug value other than true sets logLevel 0, which silences the SDK log.
		AccountReporter.logLevel = debug ? 1 : 0;
	}
}

/*
 * Persists one boolean grant flag in a private SharedPreferences file, with false as the default.
 * The setter writes synchronously with commit.
 */
package com.talsaren.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类作用：用来保存用户是否有权限的标志。
 */
public class PermissionPrefs {
	private static boolean isPermission = false;
	private static SharedPreferences permissionPreferences = null;
	
	/**
	 * 获取用来保存权限的SharedPreference。
	 */
	public static SharedPreferences getPreferences(Context context){
		// The preferences object is cached in a static field after the first call. Later calls
		// reuse it, so the Context passed to them is not used for the lookup.
		if(permissionPreferences == null){
			permissionPreferences = context.getSharedPreferences("TalsaRenPermissionSharedPreferences", 0);
		}
		return permissionPreferences;
	}
	
	/**
	 * 判断权限是否已经授予。
	 */
	public static boolean isPermissionGranted(Context context){
		return getPreferences(context).getBoolean("LemonPermission", false);
	}
	
	/**
	 * 保存权限是否授予。
	 */
	public static void setPermissionGranted(Context context,boolean permission){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean("LemonPermission", permission);
		editor.commit();
	}

}

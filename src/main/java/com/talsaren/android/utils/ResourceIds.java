/*
 * Looks up resource ids by name at runtime with Resources.getIdentifier in the context's own
 * package, one method per resource type. This lets callers reference layouts, views, strings and
 * styles by string name.
 */
package com.talsaren.android.utils;

import android.content.Context;

public class ResourceIds {
	
	/**
	 * getIdentifier returns 0 when no resource matches the name and type, so a misspelled name
	 * only surfaces later, where the id is used.
	 */
	public static int getLayoutId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "layout",
				activity.getPackageName());
	}
	
	public static int getIdId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "id",
				activity.getPackageName());
	}
	
	public static int getStringId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "string",
				activity.getPackageName());
	}
	
	public static int getDrawableId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "drawable",
				activity.getPackageName());
	}
	
	public static int getAttrId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "attr",
				activity.getPackageName());
	}
	
	public static int getStyleId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "style",
				activity.getPackageName());
	}
	
	public static int getColorId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "color",
				activity.getPackageName());
	}
	
	public static int getDimenId(Context activity, String resName) {
		return activity.getResources().getIdentifier(resName, "dimen",
				activity.getPackageName());
	}
	
}

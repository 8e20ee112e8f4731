/*
 * Supplies the texts for the update and close-page dialogs by choosing a string resource name from
 * the current channel and resolving it at runtime through ResourceIds.getStringId. VersionChecker
 * builds its forced-update dialog from the four version-update getters, joining text1 and text2
 * around a version text it gets elsewhere. Every getter repeats the same two-branch pattern, so a
 * new channel has to be added to each of them.
 */
package com.quavoto.update;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ResourceIds;

/**
 * Text for the update and close-page dialogs, picked by TalsaRen.channelName. Only "ko-kr" and
 * "us" have strings; any other channel gets "" from every getter, so callers must cope with empty
 * titles and button labels.
 */
public class DialogStrings {
	private static String TAG =  DialogStrings.class .getSimpleName();
	
	/**
	 * Each getter starts from "" and replaces it only on an exact, case-sensitive match of
	 * channelName, so "KO-KR" falls through to the empty result. channelName must not be null,
	 * since equals is called on it.
	 */
	public static String  getNetworkErrorText( Context context){
		String text = "";
	if (TalsaRen.channelName.equals("ko-kr")) {
		// The id is looked up by its name through ResourceIds, so this name must match a string
		// resource shipped with the app.
		text = context.getString(ResourceIds.getStringId(context, "ko_kr_network_is_error"));
	} else if (TalsaRen.channelName.equals("us")) {
		text = context.getString(ResourceIds.getStringId(context, "us_network_is_error"));
	}
	return text;
	}
	
	public static String getClosePageText( Context context){
		String text = "";
	if (TalsaRen.channelName.equals("ko-kr")) {
		text = context.getString(ResourceIds.getStringId(context, "ko_kr_close_page"));
	} else if (TalsaRen.channelName.equals("us")) {
		text = context.getString(ResourceIds.getStringId(context, "us_close_page"));
	}
	return text;
	}
	
	public static String getClosePageOkText(Context context ){
		String text = "";
	if (TalsaRen.channelName.equals("ko-kr")) {
		text = context.getString(ResourceIds.getStringId(context, "ko_kr_close_page_ok"));
	} else if (TalsaRen.channelName.equals("us")) {
		text = context.getString(ResourceIds.getStringId(context, "us_close_page_ok"));
	}
	return text;
	}
	
	public static String getClosePageCancelText(Context context ){
		String text = "";
	if (TalsaRen.channelName.equals("ko-kr")) {
		// The lookup names here use "canel" exactly as written; renaming the resource or the name
		// here without the other breaks the match.
		text = context.getString(ResourceIds.getStringId(context, "ko_kr_close_page_canel"));
	} else if (TalsaRen.channelName.equals("us")) {
		text = context.getString(ResourceIds.getStringId(context, "us_close_page_canel"));
	}
	return text;
	}

	public static String getCloseProductFailText(Context context ){
		String text = "";
	if (TalsaRen.channelName.equals("ko-kr")) {
		text = context.getString(ResourceIds.getStringId(context, "ko_kr_close_get_product_fail"));
	} else if (TalsaRen.channelName.equals("us")) {
		text = context.getString(ResourceIds.getStringId(context, "us_close_get_product_fail"));
	}
	return text;
	}
	
	
	
	
	
	
	/**
	 * Used as the update dialog's title by VersionChecker.createUpdateDialog.
	 */
	public static String getVersionUpdateNotice( Context context){
		String text = "";
		if (TalsaRen.channelName.equals("ko-kr")) {
			text = context.getString(ResourceIds.getStringId(context, "ko_kr_com_talsaren_version_update_notice"));
		} else if (TalsaRen.channelName.equals("us")) {
			text = context.getString(ResourceIds.getStringId(context, "us_com_talsaren_version_update_notice"));
		}
		return text;
	}
	
	/**
	 * Text1 and text2 come before and after AccountReporter.updateVersionText in the update
	 * dialog's message, so any spacing between them must live in these strings.
	 */
	public static String getVersionUpdateText1( Context context){
		String text = "";
		if (TalsaRen.channelName.equals("ko-kr")) {
			text = context.getString(ResourceIds.getStringId(context, "ko_kr_com_talsaren_version_update_text1"));
		} else if (TalsaRen.channelName.equals("us")) {
			text = context.getString(ResourceIds.getStringId(context, "us_com_talsaren_version_update_text1"));
		}
		return text;
	}
	
	public static String getVersionUpdateText2( Context context){
		String text = "";
		if (TalsaRen.channelName.equals("ko-kr")) {
			text = context.getString(ResourceIds.getStringId(context, "ko_kr_com_talsaren_version_update_text2"));
		} else if (TalsaRen.channelName.equals("us")) {
			text = context.getString(ResourceIds.getStringId(context, "us_com_talsaren_version_update_text2"));
		}
		return text;
	}
	
	/**
	 * Label of the update dialog's only button, which opens the update URL.
	 */
	public static String getVersionUpdateOkText( Context context){
		String text = "";
		if (TalsaRen.channelName.equals("ko-kr")) {
			text = context.getString(ResourceIds.getStringId(context, "ko_kr_com_talsaren_version_update_ok"));
		} else if (TalsaRen.channelName.equals("us")) {
			text = context.getString(ResourceIds.getStringId(context, "us_com_talsaren_version_update_ok"));
		}
		return text;
	}
	
	

}

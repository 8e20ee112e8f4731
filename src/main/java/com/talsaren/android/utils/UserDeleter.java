package com.talsaren.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.loading.LoadingManager;
import com.quavoto.TalsaRenLogoutHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeleter {
	
    public static void deleteUser(final Context context,final Dialog accountDialog,String username,String userId,String mob_id,String gameCode,final DialogInterface confirmDialog,final TalsaRen.AccountCallback lemonAccountCenterListener) {
        Bundle params = new Bundle();
        params.putString("username", username);
        params.putString("userId", userId);
        params.putString("mob_id", mob_id);
        params.putString("gameCode", gameCode);
        
        // The request is signed over mob_id, gameCode and the shared sign key, in that order;
        // username and userId are not covered by the signature.
        String md5str = mob_id+gameCode+TalsaRen.signKey;
        String sign =GameUtil.md5(md5str);
        params.putString("sign", sign);
        Log.i("TalsaRen",username+"...."+userId+"...."+mob_id+"...."+gameCode);
        
        TalsaRen.requestAsync(TalsaRen.deleteUserUrl, params, "POST",new TalsaRen.StringRequestCallback() {
            @Override
            public void onResponse(String str) {
            	try {
					
					JSONObject res = new JSONObject(str);
					// parse return
					int responseCode = res.getInt("code");
					String message = res.getString("message");
					
					if (responseCode==0) {
						 // The listener hears the result before the account screen is dismissed
						 // and the logout starts.
						 lemonAccountCenterListener.onAccountResult( "deleteusername", responseCode,message);
							accountDialog.dismiss();
							TalsaRenLogoutHelper.logout(context, new TalsaRen.LogoutCallback() {
								
								@Override
								public void onLogout(int code, String message) {
									
								}
							});
							// Reflection on the confirm dialog superclass's mShowing field: setting it
							// true lets dismiss() close the confirm dialog.
							try {
								// 将mShowing变量设为true，允许关闭对话框
								Field field = confirmDialog
										.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(confirmDialog, true);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							confirmDialog.dismiss();
					
						
					} else {
						
						lemonAccountCenterListener.onAccountResult( "deleteusername", responseCode,message);
						// Setting mShowing to true keeps the confirm dialog open after a failed
						// delete so the user can retry.
						try {
							// 将mShowing变量设为true，保持对话框不关闭
							Field field = confirmDialog
									.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(confirmDialog, true);
							
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				
					
					LogUtil.log("TalsaRen", "非init广告请求："+str);
					
					// Reached on both success and failure, but not when the response is not valid
					// JSON.
					LoadingManager.getInstance().dismiss();
				
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Network and URL failures are dropped: no listener call and no dismissal of
            // accountDialog or the loading indicator.
            @Override
            public void onMalformedUrl(MalformedURLException exception) {
            }
            @Override
            public void onIOException(IOException exception) {
            }
            @Override
            public void onFileNotFound(FileNotFoundException exception) {
            }
        });
    }
}

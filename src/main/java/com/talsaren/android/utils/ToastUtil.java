/*
 * Shows toasts from any thread by posting to the main looper and reusing one shared Toast, so a
 * new message replaces the current text instead of stacking; the one-argument form uses
 * Toast.LENGTH_LONG.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Created with the context of the first call; later calls only change its text and duration,
	 * under toastLock.
	 */
	private static Toast toast = null;  
	private static Object toastLock = new Object(); 
    
	public static void showToast(final Context context, final String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}
		
	public static void showToast(final Context context, final String msg, final int duration) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (toastLock) {
					if(toast == null) {  
		                toast = Toast.makeText(context, msg, duration);  
		            } else {  
		                toast.setText(msg);  
		                toast.setDuration(duration);
		            }  
		            toast.show();  
				}
		            
			}
		});
		
	}
}

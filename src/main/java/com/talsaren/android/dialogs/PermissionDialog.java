/*
 * Shows a full-screen, non-cancelable notice from the com_talsaren_permissions layout, reusing the
 * static dialog while DialogOwner reports it belongs to the same context; tapping the image view
 * closes it and reports 0 to the callback.
 */
package com.talsaren.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ResourceIds;

/**
 * Holds one shared dialog for the process; a call from a new context creates it again for that
 * context, and later calls from the same context reuse it.
 */
public class PermissionDialog {

	public static Dialog permissionDialog;

	public static void showPermissionDialog(Context context,final TalsaRen.PermissionCallback callback) {
		Log.i("2222", TalsaRen.channelName+"11111");
		if(!DialogOwner.isBuiltFor(permissionDialog, context)){
			permissionDialog= new Dialog(context, ResourceIds.getStyleId(context, "my_dialog"));
		}
		permissionDialog.setCancelable(false);
		permissionDialog.setContentView(ResourceIds.getLayoutId(context,
				"com_talsaren_permissions"));
		// The cast requires context to be an Activity; the window takes the whole default display,
		// e.g. 1080 by 2400 pixels.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = permissionDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth();
		lp.height = display.getHeight();
		permissionDialog.getWindow().setAttributes(lp);
		ImageView imageview = (ImageView) permissionDialog
				.findViewById(ResourceIds.getIdId(context, "imageview"));
		permissionDialog.show();
		// The listener is attached after show() and dismisses before calling back, so the callback
		// runs with the notice already closed.
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				permissionDialog.dismiss();
				callback.onPermissionResult(0);
			}
		});

	}
}

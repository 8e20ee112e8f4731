/*
 * Two independent static helpers. One shows a long Snackbar whose action opens this app's page in
 * the system settings; the other reports whether a runtime permission is granted.
 */
package com.zenmelin.lrs.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.ResourceHelper;

public class SnackbarUtil {
    /**
     * @param object 界面
     * @param content Snackbar的内容
     */
    public static Snackbar showSettingsSnackbar(Object object, String content) {
        // Anchors the Snackbar to the Activity's decor view or to the support Fragment's root
        // view; any other object throws IllegalArgumentException.
        View view;
        if (object instanceof Activity) {
            view = ((Activity) object).getWindow().getDecorView();
        } else if (object instanceof Fragment) {
            // getView returns null until the fragment has created its view.
            view = ((Fragment) object).getView();
        } else {
            throw new IllegalArgumentException("the first argument must be activity or fragment");
        }
        Snackbar snackbar = Snackbar.make(view, content,
                Snackbar.LENGTH_LONG).setAction(ResourceHelper.getString("goto_system_settings"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 启动系统设置的应用程序信息界面
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name makes the settings screen open
                // on this app.
                Uri uri = Uri.fromParts("package", AppController.getAppContext().getPackageName(), null);
                intent.setData(uri);
                view.getContext().startActivity(intent);
            }
        }).setActionTextColor(Color.WHITE);
        if (!snackbar.isShown()) {
            snackbar.show();
        }
        return snackbar;
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Runtime permissions began with Android 6.0 (M); below it permissions are granted at
        // install, so this returns true without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

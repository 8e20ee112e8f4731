/*
 * Shows the crash text passed in the errorInfo intent extra in a single TextView, under a header
 * title set on the loading view. Leaving the page needs confirmation, and confirming ends the
 * whole app process, not just this screen.
 */
package com.zenmelin.lrs.Module.basic;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.DialogHelper;

/**
 *
 * 展示crash信息的页面
 *
 */
public class CrashActivity extends BaseActivity {

    public static String TAG = CrashActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_crash");
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        getLoadingView().setTitle("异常信息");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        String errorInfo = intent.getStringExtra("errorInfo");
        // The view and layout ids are looked up by name at run time through ResourceHelper, so
        // renaming those resources breaks these lookups.
        TextView textView = findViewById(ResourceHelper.getViewId("text"));
        textView.setText(errorInfo);
    }

    @Override
    public void onBackPressed() {
        DialogHelper.showConfirmDialog(this, null, "确定要关闭？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The activity is finished first and the process is killed right after, so no
                // other screen of the app appears once the dialog is confirmed.
                CrashActivity.super.onBackPressed();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}

/*
 * Creates, styles and shows the app's dialogs, and returns each one so the caller can keep it and
 * close it later. Most builders inflate a layout, find views through ResourceHelper ids, wire
 * button clicks to the caller's DialogInterface.OnClickListener, call show(), and only then change
 * the window's background and size. showCommonDialog is the shared two-button builder, and the
 * confirm and single-button helpers call it with fixed texts and listeners. showExitDialog reuses
 * one LoadingDialog across calls when the caller passes back the instance it returned.
 */
package com.zenmelin.lrs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenmelin.lrs.Http.result.UpdateResponse;
import com.zenmelin.lrs.Manager.BackgroundManager;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Module.home.adapter.HomeGameAdapter;
import com.zenmelin.lrs.R;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.HomeGameDialog;
import com.zenmelin.lrs.Widget.dialog.LoadingDialog;
import com.zenmelin.lrs.Widget.dialog.UpdateDialog;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.util.KeyboardUtil;

public class DialogHelper {

    /**
     * 检测fragment是否显示
     */
    public static boolean isFragmentShowing(@NonNull AppCompatActivity activity, @NonNull DialogFragment df) {
        // Returns false when the activity is null or finishing, or when the fragment has no dialog
        // yet, so it can be called at any time without a separate null check.
        return activity != null
                && !activity.isFinishing()
                && df.getDialog() != null
                && df.getDialog().isShowing();
    }

    /**
     * 不报错地关闭dialog
     */
    public static void dismissSafely(Dialog dialog) {
        // Skips null dialogs and dialogs already hidden, so a second call, or a call on a dialog
        // never shown, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示等待对话框(不含有取消按钮)
     */
    public static AlertDialog showProcessing(Context context, String message, boolean cancelable) {
        // cancelable decides whether the back key may close this dialog, while outside touches
        // never do; only the message text is filled in the shared processing layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View content = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("fragment_processing"), null);
        builder.setView(content);
        builder.setCancelable(cancelable);
        TextView text = (TextView) content.findViewById(ResourceHelper.getViewId("text"));
        text.setText(message);
        AlertDialog creation = builder.create();
        creation.setCanceledOnTouchOutside(false);
        creation.show();
        // The background is made transparent after show(), so only the inflated layout's own
        // background is visible; getWindow() can return null, so it is checked first.
        Window window = creation.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return creation;
    }

    /**
     * 显示ProcessingDialog（带取消按钮）
     */
    public static AlertDialog showDelayedButtonDialog(
            Context context, String message, String buttonText,
            long delayMillis, final DialogInterface.OnClickListener listener
    ) {
        // The dialog cannot be cancelled by the back key or by an outside touch, so unless code
        // dismisses it, the button listener, which receives this dialog and which 0, has to close
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("fragment_processing"), null);
        builder.setView(contentView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        final TextView processingText = (TextView) contentView.findViewById(ResourceHelper.getViewId("text"));
        processingText.setText(message);
        final TextView btnCancel = (TextView) contentView.findViewById(ResourceHelper.getViewId("btn_cancel"));
        btnCancel.setText(buttonText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, 0);
                }
            }
        });
        // The button starts fully transparent and fades in over 500 ms once delayMillis has
        // passed; with a delay of 3000 it is fully opaque 3.5 s after this call.
        btnCancel.setAlpha(0f);

        final ViewPropertyAnimator animator = btnCancel.animate()
                .alpha(1f)
                .setStartDelay(delayMillis)
                .setDuration(500L);
        animator.start();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Stops the fade if the dialog closes before the fade ends, so the animator no longer
        // changes a button whose dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animator.cancel();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * 退出应用dialog
     */
    public static LoadingDialog showExitDialog(LoadingDialog dialog, final Activity activity) {
        // When the caller passes back the dialog this method returned earlier, the dialog is only
        // shown again; its back-key handling was attached when it was created and is not added a
        // second time.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            // created is final so that the confirmation's positive button can dismiss this
            // LoadingDialog from inside the nested listener, where the dialog parameter refers to
            // the confirmation instead.
            final LoadingDialog created = new LoadingDialog(activity);
            dialog = created;
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Only ACTION_DOWN of the back key is consumed; the matching ACTION_UP and all
                    // other keys return false and go on to the default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // With an authorized NettyFacade session, back just closes the loading
                        // dialog; otherwise it asks for confirmation, and confirming closes both
                        // dialogs and moves the activity to the background through
                        // BackgroundManager.
                        if (NettyFacade.isAuthorized()) {
                            dialog.dismiss();
                        } else {
                            new AlertDialog.Builder(activity).setMessage(ResourceHelper.getString("exit_app_message"))
                                    .setNegativeButton(ResourceHelper.getString("cancel"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(ResourceHelper.getString("sure"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            created.dismiss();
                                            BackgroundManager.getInstance().moveToBackground(activity);
                                        }
                                    }).create().show();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            dialog.show();
        }
        return dialog;
    }

    /**
     *  显示系统升级对话框
     */
    public static UpdateDialog showUpdateDialog(Context context, @NonNull UpdateResponse.Update update) {
        // Neither the back key nor an outside touch can close this dialog, so closing it is left
        // to UpdateDialog itself or to code that holds the returned reference.
        UpdateDialog dialog = new UpdateDialog(context, update);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     *  显示选择房间类型对话框
     */
    public static HomeGameDialog showRoomTypeDialog(Context context, RecyclerView.OnItemTouchListener listener) {
        // A new adapter is filled from RoomConfig.getRoomTypeList() on each call, and the caller's
        // listener receives touches on the listed items.
        HomeGameAdapter adapter = new HomeGameAdapter();
        adapter.setNewData(RoomConfig.getRoomTypeList());
        HomeGameDialog dialog = new HomeGameDialog(context, adapter, ResourceHelper.getDrawableId("home_room_type_divider"));
        dialog.setOnItemTouchListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     *  系统交互对话框
     *
     *  只提供两个按钮
     *
     * @param context 上下文
     * @param isCancelable 是否可取消
     * @param title 标题
     * @param desc 描述
     * @param sureText 确认按钮
     * @param cancelText 取消按钮
     * @param sureClickListener 确认按钮事件
     * @param cancelClickListener 取消按钮事件
     * @return
     */
    public static AlertDialog showCommonDialog(final Context context, boolean isCancelable, CharSequence title, CharSequence desc, CharSequence sureText, CharSequence cancelText, final OnClickListener sureClickListener, final OnClickListener cancelClickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogLayoutView = layoutInflater.inflate(R.layout.dialog_alert_common, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogLayoutView).create();
        TextView dialogTitleView = (TextView)dialogLayoutView.findViewById(ResourceHelper.getViewId("titleView"));
        TextView dialogDescView = (TextView)dialogLayoutView.findViewById(ResourceHelper.getViewId("desc"));
        // Lets a long description scroll inside its TextView instead of making the dialog taller.
        dialogDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView sureButton = (TextView)dialogLayoutView.findViewById(ResourceHelper.getViewId("btn_sure"));
        TextView cancelButton = (TextView)dialogLayoutView.findViewById(ResourceHelper.getViewId("btn_cancel"));
        // A null or empty title hides the title view entirely.
        if(TextUtils.isEmpty(title)) {
            dialogTitleView.setVisibility(View.GONE);
        } else {
            dialogTitleView.setText(title);
        }
        dialogDescView.setText(desc);

        // A null or empty sureText hides the confirm button; when the button is shown, a click
        // passes this dialog and which 1 to the listener without dismissing, so the listener
        // decides whether the dialog closes.
        if(TextUtils.isEmpty(sureText)) {
            sureButton.setVisibility(View.GONE);
        } else {
            sureButton.setText(sureText);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sureClickListener != null) {
                        sureClickListener.onClick(dialog, 1);
                    }
                }
            });
        }

        // A null or empty cancelText hides the cancel button; when the button is shown, a click
        // passes this dialog and which 0 to the listener, or dismisses the dialog when no listener
        // was given.
        if(TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cancelClickListener != null) {
                        cancelClickListener.onClick(dialog, 0);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        // Outside touches never close the dialog, and isCancelable only decides whether the back
        // key can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isCancelable);
        dialog.show();

        // Window styling is applied after show(); the width is 76% of the screen width, truncated,
        // so a 1080-pixel screen gives 820.
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(ResourceHelper.getDrawableId("ui_scale_commonbg_06"));
            dialog.getWindow().setWindowAnimations(ResourceHelper.getStyleId("AlertCommonDialogAnimationStyle"));
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.width = (int) (0.76f * KeyboardUtil.getScreenWidth(context));
            dialog.getWindow().setAttributes(wl);
        }
        return dialog;
    }

    /**
     * 显示确认、取消的提示对话框 ***
     *
     * @param context
     * @param title 标题
     * @param desc 描述
     * @param sureClickListener
     * @return
     */
    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence desc, OnClickListener sureClickListener) {
        // Not cancelable; the cancel button closes the dialog, while sureClickListener must
        // dismiss it itself if the dialog should close when the user confirms.
        return showCommonDialog(context, false, title, desc, ResourceHelper.getString("sure"), ResourceHelper.getString("cancel"), sureClickListener, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示自定义确认按钮的提示对话框 ***
     *
     * @param context
     * @param title 标题
     * @param desc 描述
     * @param sureText 自定义确认按钮的文案
     * @param sureClickListener 确认按钮点击事件
     * @return
     */
    public static AlertDialog showCustomConfirmDialog(Context context, CharSequence title, CharSequence desc, String sureText, OnClickListener sureClickListener) {
        // Works like showConfirmDialog, except that the caller supplies the confirm text; an empty
        // sureText hides the confirm button.
        return showCommonDialog(context, false, title, desc, sureText, ResourceHelper.getString("cancel"), sureClickListener, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示单个确认按钮的提示对话框 ***
     *
     * @param context
     * @param title 标题
     * @param desc 描述
     * @param sureText 确认按钮的文案
     * @param clickListener 确认按钮事件
     * @return
     */
    public static AlertDialog showSingleButtonDialog(Context context, CharSequence title, CharSequence desc, String sureText, OnClickListener clickListener) {
        // A null cancel text hides the cancel button, which leaves one confirm button whose
        // clickListener receives which 1 and must close the dialog, because the back key cannot.
        return showCommonDialog(context, false, title, desc, sureText, null, clickListener, null);
    }
}

package com.zenmelin.lrs.Widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.dialog.CountdownDialog;

/**
 * Settings of the room being prepared: shows the room's media type and its password, which only
 * the owner may change and only before the game starts. Confirm hands the choices to the callback.
 */
public class RoomSettingsDialog extends CountdownDialog {

    private final int mediaType;
    private final String password;
    private final boolean master;
    private final int roomStatus;
    private OnSettingsConfirmListener callback;
    private EditText passwordView;

    /**
     * Private; instances are made through newInstance.
     */
    private RoomSettingsDialog(Activity activity, int mediaType, String password, boolean master, int roomStatus) {
        super(activity);
        this.mediaType = mediaType;
        this.password = password;
        this.master = master;
        this.roomStatus = roomStatus;
    }

    /**
     * @param mediaType the room's Defined.MediaType number (1 voice, 0 video)
     * @param roomStatus 0 while the room is being prepared, 1 during a game
     */
    public static RoomSettingsDialog newInstance(Activity activity, int mediaType, String password, boolean master, int roomStatus) {
        return new RoomSettingsDialog(activity, mediaType, password, master, roomStatus);
    }

    /**
     * Set this before confirm is tapped. Without a callback, confirm only closes the dialog.
     */
    public void setCallback(OnSettingsConfirmListener callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("dialog_room_settings");
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        // Runs after the base styling, so the framed style is applied last.
        applyFramedStyle(window);
    }

    @Override
    protected void initViews(View rootView) {
        TextView typeView = rootView.findViewById(ResourceHelper.getViewId("tv_room_type"));
        // Any mediaType other than 1 is shown as a video room.
        typeView.setText(ResourceHelper.getString(mediaType == 1 ? "voice_room" : "video_room"));
        passwordView = rootView.findViewById(ResourceHelper.getViewId("et_password"));
        passwordView.setText(password);
        // Only the owner of a room that is still being prepared may change the password.
        passwordView.setEnabled(master && roomStatus == 0);
        rootView.findViewById(ResourceHelper.getViewId("btn_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureClick();
            }
        });
        rootView.findViewById(ResourceHelper.getViewId("btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    /**
     * An empty password field means no password (null).
     */
    private void onSureClick() {
        if (callback != null) {
            // A password of only spaces trims to empty and so counts as no password.
            String text = passwordView.getText().toString().trim();
            // mediaType goes back exactly as given, because the dialog cannot change it. The music
            // flag is read from stored settings at confirm time, not from any control here.
            callback.onConfirm(mediaType, TextUtils.isEmpty(text) ? null : text, ProfileStorageUtil.isGameBgmEnabled());
        }
        // Confirm always closes the dialog, with or without a callback.
        dismiss();
    }

    public interface OnSettingsConfirmListener {
        /**
         * @param type the room's media type, as given to newInstance
         * @param password the password entered, null for none
         * @param isMusic whether the game's background music is on
         */
        void onConfirm(int type, String password, boolean isMusic);
    }
}

/*
 * Lets the signed-in user change nickname, gender and avatar, and saves them through a
 * ProfilePresenter. The form is filled from UserSession on start, and back and submit compare it
 * with the session user to decide whether anything changed. A new avatar comes from a
 * pick-then-crop chain and is kept as a local file; on submit that file is uploaded first, the
 * returned key arrives in showQiniuToken, and only then is the profile saved. Without a new avatar
 * the profile is saved directly. A successful save posts the avatar path on EventBus, updates the
 * IM profile and closes the screen.
 */
package com.zenmelin.lrs.Module.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenmelin.lrs.Http.request.ProfileRequest;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Manager.SnackbarUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Module.basic.Gender;
import com.zenmelin.lrs.Module.basic.LrsCommonMVPActivity;
import com.zenmelin.lrs.Module.basic.album.AlbumPicker;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.home.CropImageActivity;
import com.zenmelin.lrs.Module.main.contract.ProfileContract;
import com.zenmelin.lrs.Module.main.ui.ProfileActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.event.TextWrapper;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.wolf.common.listener.SimpleTextWatcher;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.NetworkUtil;
import com.zenmelin.wolf.common.util.NicknameValidator;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditProfileActivity extends LrsCommonMVPActivity implements View.OnClickListener, ProfileContract.ProfileView {

    /**
     * Session user captured in initListeners to fill the form; the change checks re-read
     * UserSession instead.
     */
    private User user;

    EditText nicknameInput;
    SimpleAvatarView avatarView;
    private ImageView femaleView;
    private ImageView maleView;
    /**
     * Path returned by the crop screen, turned into avatarFile when the file exists.
     */
    private String cropPath;
    private RxPermissions permissionHelper;
    /**
     * Cropped image not yet saved; non-null counts as an unsaved change and selects the
     * upload-first path on submit. Cleared after a successful save.
     */
    private File avatarFile;
    /**
     * Upload key sent as the avatar in ProfileRequest; within this class it is assigned only in
     * showQiniuToken, so a save without a new avatar sends whatever an earlier upload left, or
     * null.
     */
    public String avatarKey;

    /**
     * Starts the screen with a scene transition that animates the given shared views.
     */
    public static void start(Activity activity, Pair<View, String>... sharedElements) {
        activity.startActivity(
                new Intent(activity, EditProfileActivity.class),
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements).toBundle()
        );
    }

    @Override
    protected boolean setupWindow(Bundle savedInstanceState) {
        ActivityNavigator.requestWindowFeature(this);
        return super.setupWindow(savedInstanceState);
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        avatarView = (SimpleAvatarView) findViewById(ResourceHelper.getViewId("avatarView"));
        nicknameInput = (EditText) findViewById(ResourceHelper.getViewId("et_input_content"));
        femaleView = (ImageView) findViewById(ResourceHelper.getViewId("iv_female"));
        maleView = (ImageView) findViewById(ResourceHelper.getViewId("iv_male"));
        setTitleAndSubmitIcon(ResourceHelper.getString("edit_profile_title"), ResourceHelper.getDrawableId("ui_btn_common_baocun"));
    }

    /**
     * Gender selection lives in the views themselves: the chosen icon gets the frame drawable and
     * the other gets resource 0, which clears its background.
     */
    private void updateGender(boolean female) {
        if (female) {
            femaleView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_play04"));
            maleView.setBackgroundResource(0);
        } else {
            femaleView.setBackgroundResource(0);
            maleView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_play04"));
        }
    }

    private boolean isFemaleSelected() {
        // Reads back the state written by updateGender; a null background on femaleView means male
        // is selected.
        return femaleView.getBackground() != null;
    }

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("layout_edit_profile");
    }

    @Override
    protected void initViews() {
        this.nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    return;
                }
                String inputText = s.toString();
                // Over 10 characters: keep the first 10 and put the cursor at the end; setText
                // fires this watcher again, which then sanitizes the kept characters.
                if (inputText.length() > 10) {
                    showToast(ResourceHelper.getString("nickname_limit_hint"));
                    String nicknameToShow = inputText.substring(0, 10);
                    nicknameInput.setText(nicknameToShow);
                    nicknameInput.setSelection(nicknameInput.getText().length());
                } else {
                    String nickname = sanitize(inputText);
                    // Rewrites only when sanitize changed something; because setText re-fires the
                    // watcher, this check ends the loop. For example "ab c!" becomes "abc", and
                    // the second pass sees "abc" unchanged and stops.
                    if (!s.toString().equals(nickname)) {
                        nicknameInput.setText(nickname);
                        nicknameInput.setSelection(nicknameInput.getText().length());
                    }
                }
            }

            String sanitize(String input) {
                // Drops every character that is not an ASCII letter, a digit or in one of the two
                // listed Korean ranges, so spaces and punctuation are removed too.
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9ㄱ-ㆎ가-힣]");
                Matcher matcher = pattern.matcher(input);
                return matcher.replaceAll("").trim();
            }
        });
        this.avatarView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        maleView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        permissionHelper = new RxPermissions(this);
        user = UserSession.getInstance().getUser();
        AvatarLoader.loadAvatar(this, avatarView, user.avatar);
        nicknameInput.setText(user.nickname);
        nicknameInput.setSelection(nicknameInput.getText().length());
        // A sex value of 1 selects female; any other value selects male.
        updateGender(user.sex == 1);
    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideKeyboard(this);
        // Clears Glide's in-memory image cache as the screen is destroyed.
        Glide.get((Context) this).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name through ResourceHelper, so they are compared in an if chain
        // rather than a switch on constants.
        if (id == ResourceHelper.getViewId("avatarView")) {
            requestAvatarPick(v);
        } else if (id == ResourceHelper.getViewId("iv_female")) {
            updateGender(true);
        } else if (id == ResourceHelper.getViewId("iv_male")) {
            updateGender(false);
        }
    }

    /**
     * Checks in order: empty, rejected by NicknameValidator, then length 1 to 10; the first
     * failing check shows its own hint and returns false.
     */
    private boolean isNicknameValid(String title) {
        boolean pass;
        if (TextUtils.isEmpty(title)) {
            showToast(ResourceHelper.getString("please_input_nickname"));
            pass = false;
        } else if (!NicknameValidator.isValid(title)) {
            showToast(ResourceHelper.getString("nickname_illegal"));
            pass = false;
        } else {
            if (title.length() < 1 || title.length() > 10) {
                showToast(ResourceHelper.getString("nickname_limit_hint"));
                pass = false;
            } else {
                pass = true;
            }
        }
        return pass;
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideKeyboard(this);
        // Nothing edited, so leave at once without asking.
        if (hasNoChanges()) {
            super.onBackPressed();
            return;
        }
        DialogHelper.showCommonDialog(this, false, null, ResourceHelper.getString("drop_edit_profile"), ResourceHelper.getString("drop"), ResourceHelper.getString("continue_editing"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Calls the base onBackPressed directly; calling this class's onBackPressed would
                // run the change check and show this dialog again.
                EditProfileActivity.super.onBackPressed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSubmitClicked() {
        // Submitting an unchanged form acts like back, which then leaves without a dialog.
        if (hasNoChanges()) {
            onBackPressed();
        } else {
            String nickname = nicknameInput.getText().toString();
            if (!isNicknameValid(nickname)) {
                return;
            }
            showLoading(ResourceHelper.getString("uploading"));
            // With a new avatar, the upload's outcome comes back through showQiniuToken, which
            // then saves the profile.
            if (avatarFile != null) {
                ((ProfileContract.ProfilePresenter) presenter).uploadPicture("korea", avatarFile, avatarFile.getName());
            } else {
                // Without a new avatar the save is tried only when the network is available;
                // otherwise the loading indicator shown just above is removed.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    dismissLoading();
                    showToast(RoomConfig.getNoNetworkText());
                    return;
                }
                ((ProfileContract.ProfilePresenter) presenter).saveProfile(new ProfileRequest(
                        avatarKey,
                        nicknameInput.getText().toString(),
                        isFemaleSelected() ? Gender.FEMALE.ordinal() : Gender.MALE.ordinal(),
                        true
                ));
            }
        }
        // Runs after every path except the invalid-nickname and no-network returns.
        KeyboardUtil.hideKeyboard(this);
    }

    private boolean hasNoChanges() {
        // Unchanged means the nickname text matches the session user, no avatar file is pending
        // and the gender selection matches.
        return nicknameUnchanged() && avatarFile == null && genderUnchanged();
    }

    private boolean nicknameUnchanged() {
        String nickname = nicknameInput.getText().toString();
        return nickname.equals(UserSession.getInstance().getUser().nickname);
    }

    private boolean genderUnchanged() {
        // Compares the selection with the session user's sex read as a Gender ordinal.
        return isFemaleSelected() == (UserSession.getInstance().getUser().sex == Gender.FEMALE.ordinal());
    }

    private void requestAvatarPick(View avatarView) {
        // RxPermissions emits one true only when both storage and camera are granted; otherwise a
        // snackbar points the user to settings.
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted) {
                if (granted) {
                    // Single-image picker with a camera option; request code 12 routes its result
                    // to the first branch of onActivityResult, and the provider authority is this
                    // package qualified with "provider".
                    AlbumPicker.create().count(1).authority(AppUtils.qualifyWithPackage(activity, "provider")).showCamera(true).single().start(EditProfileActivity.this, 12);
                } else {
                    SnackbarUtil.showSettingsSnackbar(EditProfileActivity.this, ResourceHelper.getString("mis_error_no_permission"));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled pick or crop results are ignored and avatarFile
        // stays as it was.
        if (resultCode == -1) {
            if (requestCode == 12) {
                List<String> photoPaths = data.getStringArrayListExtra("select_result");
                if (photoPaths != null && photoPaths.size() > 0) {
                    // Only the first picked path is cropped; the crop result returns with request
                    // code 13.
                    CropImageActivity.start(this, photoPaths.get(0), 13);
                } else {
                    showToast(ResourceHelper.getString("mis_error_image_not_exist"));
                }
            } else if (requestCode == 13) {
                cropPath = data.getStringExtra("crop_result");
                File file = new File(cropPath);
                // A missing crop file leaves the previous preview and avatarFile in place.
                if (!file.exists()) {
                    showToast(ResourceHelper.getString("mis_error_image_not_exist"));
                } else {
                    AvatarLoader.loadAvatar(this, avatarView, file);
                    avatarFile = file;
                }
            }
        }
    }

    @Override
    public void showResult(boolean success, String errorMessage) {
        // A success here changes nothing on screen.
        if (!success) {
            showToast(errorMessage);
            dismissLoading();
        }
    }

    @Override
    public void showQiniuToken(final String token, final String error) {
        // Posts to the UI thread, so the presenter may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    // The upload key becomes avatarKey and the profile is saved at once, while the
                    // loading indicator from onSubmitClicked stays shown.
                    avatarKey = token;
                    ((ProfileContract.ProfilePresenter) presenter).saveProfile(new ProfileRequest(
                            avatarKey,
                            nicknameInput.getText().toString(),
                            isFemaleSelected() ? Gender.FEMALE.ordinal() : Gender.MALE.ordinal(),
                            true
                    ));
                } else {
                    dismissLoading();
                    showToast(error);
                }
            }
        });
    }

    @Override
    public void showSaveResult(final boolean success, ProfileRequest request, final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // The event carries the uploaded file's path, or null when only nickname or
                    // gender changed; avatarFile is read before it is cleared below.
                    String profilePath = (avatarFile == null) ? null : avatarFile.getAbsolutePath();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new TextWrapper(profilePath));
                    showToast(ResourceHelper.getString("profile_update_success"));
                    avatarFile = null;
                    dismissLoading();
                    KeyboardUtil.hideKeyboard(EditProfileActivity.this);
                    // Pushes the nickname and avatar held by UserSession to the IM service before
                    // closing.
                    AgoraImManager.getInstance().updateProfile(
                            UserSession.getInstance().getUser().nickname,
                            UserSession.getInstance().getUser().avatar
                    );
                    finish();
                } else {
                    dismissLoading();
                    showToast(error);
                }
            }
        });
    }

    public ProfileContract.ProfilePresenter createPresenter() {
        // Supplies the presenter as a ProfileActivity bound to this view; every presenter call
        // above casts it to ProfilePresenter.
        return new ProfileActivity(this);
    }
}

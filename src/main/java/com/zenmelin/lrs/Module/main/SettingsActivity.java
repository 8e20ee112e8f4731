/*
 * Settings screen with SettingsActivity2 as its main presenter and a second presenter,
 * SwitchActivity, for the room-invitation switch. Both switches start from the values in
 * ProfileStorageUtil. A music change goes straight to MusicManager. An invitation change is stored
 * locally only after the server confirms it in showSwitchResult. The static isActive flag is true
 * from initCommon until onDestroy. initListeners needs the switches that initCommon looks up.
 */
package com.zenmelin.lrs.Module.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.zenmelin.lrs.Manager.OnlineConfig;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Module.basic.LrsCommonMVPActivity;
import com.zenmelin.lrs.Module.basic.WebViewActivity;
import com.zenmelin.lrs.Module.home.BlackListActivity;
import com.zenmelin.lrs.Module.main.contract.SettingsContract;
import com.zenmelin.lrs.Module.main.contract.SwitchContract;
import com.zenmelin.lrs.Module.main.help.GameHelpActivity;
import com.zenmelin.lrs.Module.main.ui.SettingsActivity2;
import com.zenmelin.lrs.Module.main.ui.SwitchActivity;
import com.zenmelin.lrs.ResourceHelper;

/**
 * Settings screen: hosts the settings presenter and the room-invitation switch presenter, the
 * background music switch, and the entries to the blacklist, game help, customer service,
 * feedback and about screens.
 */
public class SettingsActivity extends LrsCommonMVPActivity<SettingsActivity2> implements SettingsContract.SettingsHost, SwitchContract.SwitchView {

    /**
     * True while the screen exists; IndexEventHandler then keeps the update event for later.
     */
    public static boolean isActive;

    /**
     * Created in initPresenter and released in onDestroy.
     */
    private SwitchActivity switchPresenter;
    private CompoundButton inviteSwitch;
    private CompoundButton musicSwitch;

    /**
     * Sends the new invitation choice with PUT users; showSwitchResult gets the outcome.
     */
    private final CompoundButton.OnCheckedChangeListener inviteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Kept as a field so that showSwitchResult can remove this listener and put the same
            // one back.
            switchPresenter.setSwitchEnabled(isChecked);
        }
    };

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("activity_settings");
    }

    @Override
    public SettingsActivity2 createPresenter() {
        return new SettingsActivity2(this);
    }

    @Override
    protected void initPresenter() {
        // The base presenter is set up before the switch presenter is created.
        super.initPresenter();
        switchPresenter = new SwitchActivity(this);
        // Reset right after it is created, before any switch event can use it.
        switchPresenter.reset();
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        // Set as soon as the screen is built and cleared in onDestroy.
        isActive = true;
        setTitleAndSubmitIcon(ResourceHelper.getString("settings"), 0);
        inviteSwitch = findViewById(ResourceHelper.getViewId("switchInvite"));
        musicSwitch = findViewById(ResourceHelper.getViewId("switchMusic"));
    }

    @Override
    protected void initListeners() {
        // The stored value is applied before the listener is added, so setting it sends no
        // request.
        inviteSwitch.setChecked(ProfileStorageUtil.isCreateRoomEnabled());
        inviteSwitch.setOnCheckedChangeListener(inviteListener);
        // Likewise, the stored music value does not reach MusicManager again on startup.
        musicSwitch.setChecked(ProfileStorageUtil.isGameBgmEnabled());
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Takes effect immediately, without a server request.
                MusicManager.getInstance().setMusicEnabled(isChecked);
            }
        });
    }

    @Override
    protected void initViews() {
        findViewById(ResourceHelper.getViewId("btn_blacklist")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlackListActivity.start(activity);
            }
        });
        findViewById(ResourceHelper.getViewId("btn_game_help")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, GameHelpActivity.class));
            }
        });
        findViewById(ResourceHelper.getViewId("btn_feedback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(activity);
            }
        });
        findViewById(ResourceHelper.getViewId("btn_about")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(activity);
            }
        });
        // The customer service page is the online config's customerUrl; without one the entry
        // is hidden.
        final String customerUrl = OnlineConfig.getInstance().getString("customerUrl", null);
        View customerView = findViewById(ResourceHelper.getViewId("btn_customer"));
        // A null or empty customerUrl hides the customer service entry, so its click handler
        // cannot be reached.
        customerView.setVisibility(TextUtils.isEmpty(customerUrl) ? View.GONE : View.VISIBLE);
        customerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read once in initViews, so a config change while the screen is open
                // is not seen here.
                WebViewActivity.start(activity, ResourceHelper.getString("customer_service"), customerUrl);
            }
        });
    }

    /**
     * A saved choice is kept locally; a refused one puts the switch back without sending again.
     */
    @Override
    public void showSwitchResult(boolean success, String msg) {
        if (success) {
            // The value saved is the switch's current state, the one the server just accepted.
            ProfileStorageUtil.setCreateRoomEnabled(inviteSwitch.isChecked());
        } else {
            showToast(msg);
            // For example, the user turns the switch on and the server refuses. A toast appears,
            // the switch goes back off with no listener attached, so no second PUT is sent, and
            // the stored value keeps its old state.
            inviteSwitch.setOnCheckedChangeListener(null);
            inviteSwitch.setChecked(!inviteSwitch.isChecked());
            inviteSwitch.setOnCheckedChangeListener(inviteListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super, and the switch presenter is released after it.
        isActive = false;
        super.onDestroy();
        // The switch presenter is null if initPresenter never ran.
        if (switchPresenter != null) {
            switchPresenter.release();
        }
    }
}

/*
 * Builds its content from a layout looked up by name, then fills it in initData from the one
 * NamedCount. With a sheriff, it formats the seat number into the title, shows that number under
 * the avatar and loads the avatar from the name. Without one, it shows the no-sheriff text and
 * hides both the avatar and the number. The countdown starts only after the content is set.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.base.bean.NamedCount;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.dialog.CountdownDialog;

/**
 * Announces who holds the sheriff badge: the sheriff's avatar (name) and seat number (count), or
 * that there is no sheriff when the pair is null. Closes itself after showTime seconds.
 */
public class SheriffAlertDialog extends CountdownDialog {

    private TextView titleView;
    private SimpleAvatarView avatarView;
    private TextView numberView;
    private NamedCount sheriff;
    private int showTime;

    public SheriffAlertDialog(Context context, NamedCount sheriff, int showTime) {
        super(context);
        this.sheriff = sheriff;
        this.showTime = showTime;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("dialog_sheriff_alert");
    }

    @Override
    protected void initViews(View view) {
        titleView = (TextView) findViewById(ResourceHelper.getViewId("titleView"));
        avatarView = (SimpleAvatarView) findViewById(ResourceHelper.getViewId("avatarView"));
        numberView = (TextView) findViewById(ResourceHelper.getViewId("avatarNumber"));
    }

    @Override
    protected void initListeners() {}

    @Override
    protected void initData() {
        if (sheriff != null) {
            // The seat number fills the format argument of the elected text, so a sheriff in seat
            // 5 gets that text with 5 filled in.
            titleView.setText(getContext().getString(ResourceHelper.getStringId("sheriff_alert_elected"), sheriff.count));
            numberView.setText(String.valueOf(sheriff.count));
            AvatarLoader.loadAvatar(getContext(), avatarView, sheriff.name);
        } else {
            titleView.setText(ResourceHelper.getString("sheriff_alert_none"));
            // GONE rather than INVISIBLE, so the hidden avatar and number take no space in the
            // layout.
            avatarView.setVisibility(View.GONE);
            numberView.setVisibility(View.GONE);
        }
        startCountdown(showTime);
    }
}

/*
 * Shows one role card: initData copies the title, picture, badge, skill summary and hint from the
 * IconSpec into the views found in initViews. It then starts the card countdown with the position
 * given at construction.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelin.lrs.Module.basic.bean.IconSpec;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.dialog.CountdownDialog;

/**
 * 展示玩家的单个身份及其技能
 */
public class ShowActorDialog extends CountdownDialog {

    private TextView titleView;
    private ImageView actorView;
    private ImageView badgeView;
    private TextView skillView;
    private TextView tipView;
    private IconSpec roleInfo;
    /**
     * Handed unchanged to startCardCountdown; this class does nothing else with it.
     */
    private final int position;

    public ShowActorDialog(Context context, IconSpec roleInfo, int position) {
        super(context);
        this.roleInfo = roleInfo;
        this.position = position;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_show_actor");
    }

    @Override
    protected void initViews(View view) {
        titleView = (TextView) findViewById(ResourceHelper.getViewId("titleView"));
        actorView = (ImageView) findViewById(ResourceHelper.getViewId("actorView"));
        badgeView = (ImageView) findViewById(ResourceHelper.getViewId("badgeView"));
        skillView = (TextView) findViewById(ResourceHelper.getViewId("tv_skill"));
        tipView = (TextView) findViewById(ResourceHelper.getViewId("tipView"));
    }

    @Override
    protected void initListeners() {}

    @Override
    protected void initData() {
        // roleInfo must not be null, since each of its getters is read here without a check.
        titleView.setText(roleInfo.getTitleRes());
        actorView.setImageResource(roleInfo.getIcon());
        badgeView.setImageResource(roleInfo.getBadgeIcon());
        // The summary is a format string whose argument is the skill label text, so the label is
        // put inside the role's summary rather than shown in a view of its own.
        skillView.setText(getContext()
                .getString(roleInfo.getSummaryRes(), ResourceHelper.getString("skill_label")));
        tipView.setText(roleInfo.getHintRes());

        startCardCountdown(position);
    }
}

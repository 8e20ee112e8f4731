/*
 * Adds a badge image to the avatar. The badge is created on the first updateBadge call, and later
 * calls only make it visible again.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

public class BadgeAvatarView extends NumberAvatarView {

    private ImageView badge;

    public BadgeAvatarView(Context context) {
        this(context, null);
    }

    public BadgeAvatarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeAvatarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calling it here means the badge is created and added as soon as the view is constructed.
        this.updateBadge();
    }

    public void updateBadge() {
        if (badge != null && this.indexOfChild(badge) > 0) {
            badge.setVisibility(VISIBLE);
        } else if (badge == null) {
            // The badge is 17 by 16.5 dp and pinned to the bottom centre through FrameLayout
            // layout params. It is appended after the existing children, so it draws above them.
            badge = new ImageView(this.getContext());
            badge.setImageResource(ResourceHelper.getDrawableId("ui_icon_jinghui"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(KeyboardUtil.dpToPx(this.getContext(), 17), KeyboardUtil.dpToPx(this.getContext(), 16.5f));
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            badge.setLayoutParams(lp);
            this.addView(badge);
        } else {
            // This branch also covers a badge at index 0. A badge that has been removed from this
            // view is left as it is and is not added back.
            if (this.indexOfChild(badge) >= 0) {
                badge.setVisibility(VISIBLE);
            }
        }
    }
}

/*
 * Shows a review card with two identity icons, top and bottom, and an optional seat number. The
 * constructor inflates the layout, collects the two image views in order and reads the showNumber
 * attribute. setActors then pairs each IdCard with the view at the same index and asks
 * getIdentityIcon for its drawable. setActorNum fills the number text.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;

import java.util.ArrayList;
import java.util.List;

public class ReviewCardView extends LinearLayoutCompat {
    /**
     * Index 0 is the top view and index 1 the bottom one, and setActors maps cards onto them by
     * this order.
     */
    private List<ImageView> actorViews;

    private final TextView numberView;

    public ReviewCardView(Context context) {
        this(context, null);
    }

    public ReviewCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), ResourceHelper.getLayoutId("layout_review_idcard"), this);
        actorViews = new ArrayList<>(2);
        actorViews.add((ImageView) findViewById(ResourceHelper.getViewId("topActorView")));
        actorViews.add((ImageView) findViewById(ResourceHelper.getViewId("bottomActorView")));

        numberView = (TextView) findViewById(ResourceHelper.getViewId("numberView"));
        // The styleable attributes are read after the number view is found, so its visibility can
        // be set at once. The recycle below returns the TypedArray, which must not be used after
        // that.
        TypedArray array = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleableArray("ReviewCardView"));

        // Without showNumber in the XML, the default false applies and the number view is GONE,
        // taking no layout space.
        numberView.setVisibility(array.getBoolean(ResourceHelper.getStyleableId("ReviewCardView_showNumber"), false)
                ? VISIBLE: GONE);

        array.recycle();
    }

    public void setActors(List<IdCard> idCards) {
        // Cards are applied only when the list size matches the view count, which is two here. A
        // null list, or one with one or three cards, leaves both icons as they were.
        if (idCards != null && actorViews != null && idCards.size() == actorViews.size()) {
            for (int i = 0;i < idCards.size();i++) {
                ImageView v = actorViews.get(i);
                IdCard idCard = idCards.get(i);
                int res = getIdentityIcon(idCard);

                v.setImageResource(res);
            }
        }
    }

    public void setActorNum(int sitNumber) {
        // The seat number is shown as plain decimal text, so 7 becomes "7". The call does not
        // change the number view's visibility, so it stays hidden unless showNumber was set.
        numberView.setText(String.valueOf(sitNumber));
    }

    /**
     * Picks a drawable per actor type: a checked card gets its type's own icon, and an unchecked
     * card of any listed type gets one shared icon. WOLF and BAD use the same checked icon. For a
     * type with no case, res stays 0, and that value is passed to setImageResource.
     */
    private int getIdentityIcon(IdCard idCard) {
        int res = 0;
        switch (idCard.getActorType()) {
            case WOLF:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_02")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
            case HUNTER:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_05")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
            case SEER:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_03")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
            case WITCH:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_04")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
            case VILLAGE:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_06")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
            case GUARD:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_07")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
            case GOOD:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_01")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
            case BAD:
                res = idCard.isChecked() ? ResourceHelper.getDrawableId("ui_icon_identity_02")
                        : ResourceHelper.getDrawableId("ui_icon_identity_siwang");
                break;
        }
        return res;
    }
}

/*
 * Shows the player's own identity card: a role image, an info line with the player count and role
 * name, a faction tip, and an extra background in double mode. bindCards stores the cards and
 * player count and clears the chosen card. refreshCard then works out the checked count, the wolf
 * flag and which card to draw. Taps anywhere on the view go to an optional listener.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.util.CollectionUtils;

import java.util.List;

public class IdentityCardView extends LinearLayout implements View.OnClickListener{

    /**
     * 查看身份的点击事件.
     */
    public interface OnIdentityCardClickListener {

        void onCardClick();
    }

    private ImageView cardImage;
    private TextView factionTip;
    private TextView infoText;
    /**
     * Extra background that refreshCard shows only in double mode with more than one checked card.
     */
    private final ImageView bgImage;

    /**
     * Set when any card, checked or not, is BAD or WOLF; it picks the wolf_man or good_man tip
     * text.
     */
    private boolean hasWolf;
    /**
     * Number of checked cards, recomputed on each refresh.
     */
    private int revealedCount;
    private List<IdCard> cards;
    private OnIdentityCardClickListener listener;
    @Nullable
    private IdCard currentCard = null;
    private int playerCount;

    public IdentityCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceHelper.getLayoutId("layout_identity_card"), this);
        cardImage = (ImageView) findViewById(ResourceHelper.getViewId("iv_card"));
        infoText = (TextView) findViewById(ResourceHelper.getViewId("tv_info"));
        bgImage = (ImageView) findViewById(ResourceHelper.getViewId("bg2"));
        factionTip = (TextView) findViewById(ResourceHelper.getViewId("factionTipView"));
        setOnClickListener(this);
    }

    /**
     * Requires cards to be non-empty, as bindCards ensures. currentCard keeps its earlier value if
     * no card is checked now, so the fallback applies only when it was not set since the cards were bound.
     */
    public void refreshCard() {
        // The counters restart on each call, so refreshCard can run again after the cards change.
        revealedCount = 0;
        hasWolf = false;
        for (IdCard card : cards) {
            if (card.isChecked()) {
                revealedCount += 1;
            }
            if (card.getActorType() == Defined.ActorType.BAD || card.getActorType() == Defined.ActorType.WOLF) {
                hasWolf = true;
            }
        }

        // The first checked card wins. With [checked WOLF, unchecked SEER], the wolf card is
        // drawn, revealedCount is 1, and the extra background stays hidden even in double mode.
        for (IdCard card : cards) {
            if (card.isChecked()) {
                currentCard = card;
                break;
            }
        }

        if (GameUtils.isDoubleMode()) {
            bgImage.setVisibility(revealedCount > 1 ? VISIBLE : GONE);
        } else {
            bgImage.setVisibility(GONE);
        }
        factionTip.setText(hasWolf ? ResourceHelper.getString("wolf_man") : ResourceHelper.getString("good_man"));

        if (currentCard == null) {
            // Example: two unchecked cards right after binding show the second card.
            if (cards.size() == 1){
                currentCard = cards.get(0);
            }else {
                currentCard = cards.get(1);
            }
        }

        // Types with no case here, such as BAD, GOOD and UNKNOW, keep the image and info text from
        // the previous refresh.
        switch (currentCard.getActorType()) {
            case WOLF: {
                cardImage.setImageResource(ResourceHelper.getDrawableId("ui_icon_langren"));
                // The player_info format receives the player count and the localized role name.
                infoText.setText(getContext().getString(ResourceHelper.getStringId("player_info"),
                        playerCount, ResourceHelper.getString("werewolf")));
                break;
            }
            case HUNTER : {
                cardImage.setImageResource(ResourceHelper.getDrawableId("ui_icon_lieren"));
                infoText.setText(getContext().getString(ResourceHelper.getStringId("player_info"),
                        playerCount, ResourceHelper.getString("hunter")));
                break;
            }
            case GUARD: {
                cardImage.setImageResource(ResourceHelper.getDrawableId("ui_icon_shouwei"));
                infoText.setText(getContext().getString(ResourceHelper.getStringId("player_info"),
                        playerCount, ResourceHelper.getString("guard")));
                break;
            }
            case SEER : {
                cardImage.setImageResource(ResourceHelper.getDrawableId("ui_icon_yuyanjia"));
                infoText.setText(getContext().getString(ResourceHelper.getStringId("player_info"),
                        playerCount, ResourceHelper.getString("prophet")));
                break;
            }
            case VILLAGE : {
                cardImage.setImageResource(ResourceHelper.getDrawableId("ui_icon_pingmin"));
                infoText.setText(getContext().getString(ResourceHelper.getStringId("player_info"),
                        playerCount, ResourceHelper.getString("villager")));
                break;
            }
            case WITCH : {
                cardImage.setImageResource(ResourceHelper.getDrawableId("ui_icon_nvwu"));
                infoText.setText(getContext().getString(ResourceHelper.getStringId("player_info"),
                        playerCount, ResourceHelper.getString("witch")));
                break;
            }
            default:
                break;
        }
    }

    public void bindCards(List<IdCard> cards, int playerCount) {
        if (!CollectionUtils.isEmpty(cards)) {
            // The faction tip appears only in double mode. The extra background is shown here, and
            // refreshCard may then hide it again.
            factionTip.setVisibility(GameUtils.isNotDoubleMode() ? GONE : VISIBLE);
            bgImage.setVisibility(GameUtils.isNotDoubleMode() ? GONE : VISIBLE);

            this.cards = cards;
            this.playerCount = playerCount;
            // Clearing it first lets refreshCard fall back to a default card when none of the new
            // cards is checked.
            this.currentCard = null;
            refreshCard();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void invisible() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCardClick();
        }
    }

    public void setOnIdentityCardClickListener(OnIdentityCardClickListener listener) {
        this.listener = listener;
    }
}

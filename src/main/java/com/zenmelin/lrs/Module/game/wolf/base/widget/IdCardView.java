/*
 * Renders a player's two identity slots (top and bottom) as labeled frames and keeps the list of
 * IdCard that drives them. setPlayer or setIdCards supplies the list, and setPlayer shares it with
 * the Player, so role changes made here also appear in player.idCards. The assignment methods
 * change a card's actor type and repaint that slot at once through updateSeatView, which takes its
 * text and frame from getCardStyle. show repaints every slot and makes the view visible. reset
 * blanks the frames, empties the list and the seer marks, and hides the view.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IdCardView extends LinearLayout {

    /**
     * 身份卡片样式
     */
    private static class CardStyle {
        /**
         * Label shown in a slot and the drawable resource used as its frame.
         */
        String text;
        int backgroundRes;

        CardStyle setText(String text) {
            this.text = text;
            return this;
        }

        CardStyle setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }
    }

    /**
     * Text color for unchecked slots; checked slots use white instead.
     */
    private final int defaultTextColor = Color.parseColor("#d9d6d6");

    /**
     * Slot indexes the seer has checked; hasRevealedCard treats a checked card at such an index as
     * revealed whatever its type.
     */
    private SparseBooleanArray seerChecked = new SparseBooleanArray(2);
    /**
     * Maps a slot index to its TextView: 0 is the top view and 1 the bottom. updateSeatView and
     * resetSeat skip indexes with no view.
     */
    private SparseArray<TextView> actorViews;
    private ArrayList<IdCard> idCards;
    private Player player;

    public IdCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceHelper.getLayoutId("layout_id_card_view"), this);
        actorViews = new SparseArray<>(2);
        actorViews.put(0, (TextView) findViewById(ResourceHelper.getViewId("topActorView")));
        actorViews.put(1, (TextView) findViewById(ResourceHelper.getViewId("bottomActorView")));
        // Runs while idCards is still null, so it only blanks the frames, clears the seer marks
        // and hides the view.
        reset();
    }

    public void setPlayer(Player p){
        this.player = p;
        // Adopts the player's own list rather than a copy when one exists, so later changes made
        // here also change player.idCards.
        idCards = this.player.idCards == null ? new ArrayList<IdCard>() : this.player.idCards;
        ensureIdCards();
        this.player.idCards = idCards;
        // The tag lets getPlayer recover the player when the field is null.
        setTag(this.player);
    }

    private Player getPlayer(){
        if (player == null) {
            return (Player) getTag();
        }else {
            return player;
        }
    }

    public void updateSeatView(@IntRange(from = 0, to = 1) int index, IdCard idCard) {
        if (idCard != null) {
            TextView view = actorViews.get(index);
            if (view != null) {
                // Checked cards get white text on their role frame. Unchecked ones get the dimmer
                // default color on the neutral frame set below, but keep the role's label.
                view.setTextColor(idCard.isChecked() ? Color.WHITE : defaultTextColor);
                CardStyle cardStyle = getCardStyle(idCard);
                // 没有被选中的话, 特殊处理背景, 否则使用身份背景
                if (!idCard.isChecked()) {
                    cardStyle.setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_si"));
                }
                view.setBackgroundResource(cardStyle.backgroundRes);
                view.setText(cardStyle.text);
            }
        }
    }

    public int findLastEmptyIndex() {
        int index = -1;
        // Scans from the end, so the highest unchecked index wins: [checked, unchecked] gives 1,
        // [unchecked, checked] gives 0, and two checked cards give -1.
        for (int i = idCards.size() - 1; i >= 0; i--) {
            // 猎人添加到没有被选中的位置
            if (!idCards.get(i).isChecked()) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setSeerIndexChecked(int index) {
        if (index > 0 && index <= 1) {
            // This mark counts in hasRevealedCard only when the card at that index is also
            // checked.
            seerChecked.put(index, true);
        }
    }

    /**
     * True when some checked card either has a seer mark or has the broad BAD or GOOD type. A
     * specific role such as WITCH counts only with a seer mark. An empty list gives false.
     */
    public boolean hasRevealedCard() {
        boolean result = false;
        // 预言家查验查看结果过的都算
        for (int i = 0; i < idCards.size(); i++) {
            IdCard card = idCards.get(i);
            if (card.isChecked()) {
                // 预言发查验过, 无论什么都算
                if (seerChecked.get(i, false)) {
                    result = true;
                    break;
                }

                if (card.getActorType() == Defined.ActorType.BAD ||
                        card.getActorType() == Defined.ActorType.GOOD) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Scans in order and stops at the first card that decides the result: an UNKNOW type returns
     * false, and a checked card with a known type returns true. A null list gives false. An empty
     * list, or one whose cards all have known types, gives true.
     */
    public boolean isAllAssigned() {
        if (idCards != null) {
            boolean result = true;
            for (IdCard idCard : idCards) {
                if (idCard.getActorType() == Defined.ActorType.UNKNOW)  {
                    result = false;
                    break;
                }

                if (idCard.isChecked() && idCard.getActorType() != Defined.ActorType.UNKNOW) {
                    result = true;
                    break;
                }
            }
            return result;
        } else {
            return false;
        }
    }

    public List<IdCard> getIdCards() {
        return idCards;
    }

    /**
     * Unchecks the slot's card and restores the neutral frame and default color, but leaves the
     * label text. The card is left unchanged when the seat has no view. Returns true only for the
     * bottom seat, 1.
     */
    public boolean resetSeat(@IntRange(from = 0, to = 1) int seat) {
        TextView view = actorViews.get(seat);
        if (view != null) {
            // Needs a card at this index, or get throws.
            IdCard card = idCards.get(seat);
            card.setChecked(false);
            view.setTextColor(defaultTextColor);
            view.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_si"));
        }

        return seat == 1;
    }

    public void setIdCards(ArrayList<IdCard> cards) {
        if (!CollectionUtils.isEmpty(cards)) {
            // Null or empty input is ignored and the current list is kept. The new list is not
            // written back to player.
            idCards = cards;
        }
    }

    /**
     * Guarantees two UNKNOW cards when the list is empty. Filling the list writes it to player, so
     * player must already be set, as setPlayer does.
     */
    private void ensureIdCards() {
        if (idCards == null) {
            idCards = new ArrayList<>();
        }

        if (CollectionUtils.isEmpty(idCards)) {
            // 初始化身份数据
            for (int i = 0; i < 2; i++) {
                IdCard card = IdCard.createUnknown();
                idCards.add(card);
            }
            player.idCards = idCards;
        }
    }

    public void show() {
        ensureIdCards();
        for (int i = 0; i < idCards.size(); i++) {
            IdCard idCard = idCards.get(i);
            // Card i is drawn into view i; cards past index 1 have no view and are skipped.
            updateSeatView(i, idCard);
        }
        setVisibility(VISIBLE);
    }

    public void reset() {
        for (int i = 0; i < actorViews.size(); i++) {
            TextView view = actorViews.get(i);
            if (view != null) {
                // Resource 0 removes the background; labels are not cleared here.
                view.setBackgroundResource(0);
            }
        }
        if (idCards != null) {
            // Clears the list in place, so a list shared with a Player is emptied as well.
            idCards.clear();
        }
        if (seerChecked != null) {
            seerChecked.clear();
        }
        setVisibility(GONE);
    }

    /**
     * A HUNTER goes to the last unchecked slot, and the method returns -1 even when it placed it.
     * Any other type goes to the first slot that is checked or already holds that type, and its
     * index is returned, or -1 if none matches. Example: SEER with [unchecked UNKNOW, checked
     * UNKNOW] fills slot 1 and returns 1.
     */
    public int assignToFirstAvailable(Defined.ActorType type) {
        int rs = -1;
        if (type == Defined.ActorType.HUNTER) {
            // 猎人添加到没有被选中的位置, 此时返回 -1
            int index = findLastEmptyIndex();
            if (index >= 0 && index < idCards.size()) {
                IdCard card = idCards.get(index);
                card.setActorType(Defined.ActorType.HUNTER);
                updateSeatView(index, card);
            }
        } else {
            for (int i = 0; i < idCards.size(); i++) {
                IdCard card = idCards.get(i);
                if (card.isChecked() || card.getActorType() == type) {
                    card.setActorType(type);
                    updateSeatView(i, card);
                    rs = i;
                    break;
                }
            }
        }
        return rs;
    }

    /**
     * Sets a slot by zero-based index, 0 or 1, and repaints it. Does nothing when the list is
     * empty.
     */
    public void setSeatActor(int index, Defined.ActorType type) {
        if (!CollectionUtils.isEmpty(idCards)) {
            if (index >= 0 && index < 2) {
                IdCard card = idCards.get(index);
                card.setActorType(type);
                updateSeatView(index, card);
            }
        }
    }

    /**
     * Takes a one-based seat, so seat 1 maps to slot 0 and seat 2 to slot 1. Besides setting the
     * type, it adds a seer mark on that slot, which makes hasRevealedCard count the slot once its
     * card is checked.
     */
    public void setPreviousSeatActor(int seat, Defined.ActorType actorType) {
        if (!CollectionUtils.isEmpty(idCards)) {
            int index = seat - 1;
            if (index >= 0 && index < 2) {
                IdCard card = idCards.get(index);
                card.setActorType(actorType);
                updateSeatView(index, card);

                seerChecked.put(index, true);
            }
        }
    }

    /**
     * Same rule as the non-hunter branch of assignToFirstAvailable: the first slot that is checked
     * or already has the type is filled and its index returned, otherwise -1.
     */
    public int assignToFirstSlot(Defined.ActorType type) {
        int above = -1;
        for (int i = 0; i < idCards.size(); i++) {
            IdCard card = idCards.get(i);
            if (card.isChecked() || type == card.getActorType()) {
                card.setActorType(type);
                updateSeatView(i, card);
                above = i;
                break;
            }
        }
        return above;
    }

    private CardStyle getCardStyle(IdCard idCard) {
        CardStyle style;
        // WOLF and BAD share the werewolf frame and label. GOOD, UNKNOW and any unlisted type
        // share one frame, and UNKNOW and unlisted types show empty text.
        switch (idCard.getActorType()) {
            case VILLAGE: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_cun")).
                        setText(ResourceHelper.getString("villager_only"));
                break;
            }
            case WOLF:
            case BAD: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_lang")).
                        setText(ResourceHelper.getString("werewolf_only"));
                break;
            }
            case WITCH: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_nv")).
                        setText(ResourceHelper.getString("witch_only"));
                break;
            }
            case SEER: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_yu")).
                        setText(ResourceHelper.getString("seer_only"));
                break;
            }
            case GUARD: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_shou")).
                        setText(ResourceHelper.getString("guard_only"));
                break;
            }
            case HUNTER: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_lie")).
                        setText(ResourceHelper.getString("hunter_only"));
                break;
            }
            case GOOD: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_hao")).
                        setText(ResourceHelper.getString("good"));
                break;
            }
            case UNKNOW:
            default: {
                style = getCacheIdCard().setBackgroundRes(ResourceHelper.getDrawableId("ui_frame_hao")).
                        setText("");
            }
        }
        return style;
    }

    /**
     * Returns a new style on each call, so updateSeatView can override the background without
     * affecting any other slot.
     */
    private CardStyle getCacheIdCard() {
        return new CardStyle();
    }
}

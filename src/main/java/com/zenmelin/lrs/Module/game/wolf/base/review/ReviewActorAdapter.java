/*
 * Shows each game-review actor as one list row, picking at construction a multi-card layout when
 * GameUtils.isDoubleMode() is true and a single role-icon layout otherwise. getView reuses
 * convertView and keeps a holder in its tag, so view lookups run only when a row is first
 * inflated. The holder then binds the actor's number, avatar and identity. The mode is read once
 * in the constructor, so every row this adapter builds uses the same layout and holder type.
 */
package com.zenmelin.lrs.Module.game.wolf.base.review;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.widget.ReviewCardView;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.NumberAvatarView;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.protocol.Game;

import java.util.List;

public class ReviewActorAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private final List<Game.SGameReview.Actor> actors;
    /**
     * 2 selects the double layout and 1 the single one; getView only tests for 2. Because it never
     * changes, every recycled convertView carries the holder type its branch casts to.
     */
    private final int viewType;

    public ReviewActorAdapter(@NonNull Context context, @NonNull List<Game.SGameReview.Actor> actors){
        this.actors = actors;
        this.inflater = LayoutInflater.from(context);
        this.viewType = GameUtils.isDoubleMode() ? 2 : 1;
    }

    @Override
    public int getCount() {
        return actors.size();
    }

    @Override
    public Object getItem(int i) {
        return getActor(i);
    }

    /**
     * Delegates straight to the backing list, so i must be in 0..getCount()-1; getItem goes
     * through here as well.
     */
    public Game.SGameReview.Actor getActor(int i){
        return actors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift when the list changes.
        return i;
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View convertView, @NonNull ViewGroup parent) {
        Game.SGameReview.Actor actor = getActor(i);

        if (viewType == 2){
            DoubleHolder holder;

            // Inflate and attach a holder only when there is no recycled view; a reused view
            // already holds a holder of the same type in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceHelper.getLayoutId("item_double_review_header"), parent, false);
                holder = new DoubleHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DoubleHolder) convertView.getTag();
            }
            holder.bind(actor);
        }else{
            SingleHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ResourceHelper.getLayoutId("item_review_header"), parent, false);
                holder = new SingleHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SingleHolder) convertView.getTag();
            }
            holder.bind(actor);
        }

        return convertView;
    }

    /**
     * Binds a row in the double layout: number, own-user highlight, avatar, and every id card
     * passed on to the card view.
     */
    private static class DoubleHolder {

        NumberAvatarView avatarView;

        ReviewCardView reviewCardView;

        DoubleHolder(View view){
            avatarView = (NumberAvatarView)view.findViewById(
                    ResourceHelper.getViewId("avatarView"));
            reviewCardView = (ReviewCardView)view.findViewById(
                    ResourceHelper.getViewId("reviewCardView"));
        }

        void bind(Game.SGameReview.Actor actor){
            avatarView.setAvatarNumber(actor.getNumber());
            // Background type 0 marks the signed-in user's row (equal user ids) and 1 marks
            // everyone else; getUserId() is dereferenced, so it must not be null.
            avatarView.setNumberBackgroundType(UserSession.getInstance().getUserId().equals(actor.getUserId()) ?
                    0 : 1);
            AvatarLoader.loadAvatar(avatarView.getContext(), avatarView, actor.getAvatar());

            reviewCardView.setActors(GameUtils.toWolfCardsWithLive(actor.getIdCardList(), true));
        }
    }

    /**
     * Binds a row in the single layout, which shows one role icon instead of a card view.
     */
    private static class SingleHolder {

        NumberAvatarView avatarView;

        ImageView roleView;

        public SingleHolder(View view){
            avatarView = ((NumberAvatarView)view.findViewById(
                    ResourceHelper.getViewId("avatarView")));
            roleView = (ImageView)view.findViewById(
                    ResourceHelper.getViewId("roleView"));
        }

        public void bind(Game.SGameReview.Actor actor){
            avatarView.setAvatarNumber(actor.getNumber());
            avatarView.setNumberBackgroundType(UserSession.getInstance().getUserId().equals(actor.getUserId()) ?
                    0 : 1);
            AvatarLoader.loadAvatar(avatarView.getContext(), avatarView, actor.getAvatar());

            // Only the first id card picks the icon. With no id cards, setImageResource is not
            // called at all.
            if(actor.getIdCardCount() > 0) {
                roleView.setImageResource(RoomConfig.getIdentityIcon(
                        GameUtils.actorTypeToId(actor.getIdCard(0).getActorType())));
            }
        }
    }
}

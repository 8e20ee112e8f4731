/*
 * Lists vote results in a RecyclerView, using each result's priority as its view type: 0 shows the
 * voted-for player's number plus the voters, 1 shows only the voters. Each voter becomes a square
 * TextView built in code and added to a flexbox, with its background chosen by whether that player
 * is alive. The same type drives onCreateViewHolder and onBindViewHolder, so the cast in binding
 * matches the holder created. The adapter keeps the list it was given and reads it directly on
 * every call.
 */
package com.zenmelin.lrs.Module.game.wolf.base.review;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteActor;
import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.WFFlexBoxLayout;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.ArrayList;

public class VoteResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<VoteResult> voteResults;
    /**
     * Side length in pixels of each voter tile, converted once from 35dp.
     */
    private int itemWidth;

    public VoteResultAdapter(Context context, ArrayList<VoteResult> voteResults){
        this.voteResults = voteResults;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        itemWidth = KeyboardUtil.dpToPx(context, 35.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 create a holder.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: {
                View view = inflater.inflate(ResourceHelper.getLayoutId("item_normal_vote_result"), parent, false);
                holder = new NormalViewHolder(view);
            }break;
            case 1: {
                View view = inflater.inflate(ResourceHelper.getLayoutId("item_drop_vote_result"), parent, false);
                holder = new DropViewHolder(view);
            }break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions or a null list fall back to the base class's default type, 0.
        if (voteResults != null && voteResults.size() > position) return voteResults.get(position).getPriority();
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Calls getItemViewType again rather than checking the holder, so the cast depends on the
        // priority being the same as when the holder was created.
        switch (getItemViewType(position)){
            case 0: {
                NormalViewHolder nh = (NormalViewHolder)holder;
                VoteResult voteResult = voteResults.get(position);

                VoteActor voteActor = voteResult.actor;
                nh.numberView.setText(String.valueOf(voteActor.number));
                // Alive players get ui_frame_player_num_06 and dead ones ui_frame_player_num_05,
                // the same rule used for the voter tiles.
                nh.numberView.setBackgroundResource(voteActor.alive ? ResourceHelper.getDrawableId("ui_frame_player_num_06") : ResourceHelper.getDrawableId("ui_frame_player_num_05"));

                // A recycled holder still holds the voter tiles from its previous bind, so they
                // are cleared before new ones are added.
                nh.actorsLayout.removeAllViews();
                for (VoteActor actor : voteResult.voters){
                    TextView view = new TextView(context);
                    view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
                    view.setText(String.valueOf(actor.number));
                    view.setGravity(Gravity.CENTER);
                    view.setTextColor(Color.WHITE);
                    // Set in dip units, so the text size does not follow the system font scale.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                    view.setBackgroundResource(actor.alive ?
                            ResourceHelper.getDrawableId("ui_frame_player_num_06") :
                            ResourceHelper.getDrawableId("ui_frame_player_num_05"));

                    nh.actorsLayout.addView(view);
                }

            } break;

            case 1: {
                DropViewHolder dh = (DropViewHolder)holder;
                VoteResult voteResult = voteResults.get(position);

                // Same tile building as type 0, but this row shows no target number.
                dh.actorsLayout.removeAllViews();
                for (VoteActor actor : voteResult.voters){
                    TextView view = new TextView(context);
                    view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
                    view.setText(String.valueOf(actor.number));
                    view.setGravity(Gravity.CENTER);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundResource(actor.alive ?
                            ResourceHelper.getDrawableId("ui_frame_player_num_06") :
                            ResourceHelper.getDrawableId("ui_frame_player_num_05"));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

                    dh.actorsLayout.addView(view);
                }
            } break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return voteResults == null ? 0 : voteResults.size();
    }

    /**
     * Holder for type 0 rows: the target's number view and the flexbox of voters.
     */
    private static class NormalViewHolder extends RecyclerView.ViewHolder {

        TextView numberView;

        WFFlexBoxLayout actorsLayout;

        NormalViewHolder(View view){
            super(view);

            numberView = (TextView) view.findViewById(ResourceHelper.getViewId("numberView"));
            actorsLayout = (WFFlexBoxLayout) view.findViewById(ResourceHelper.getViewId("actorBoxLayout"));
        }
    }

    /**
     * Holder for type 1 rows, which only have the flexbox of voters.
     */
    private static class DropViewHolder extends RecyclerView.ViewHolder {

        WFFlexBoxLayout actorsLayout;

        DropViewHolder(View view){
            super(view);
            actorsLayout = (WFFlexBoxLayout) view.findViewById(ResourceHelper.getViewId("actorBoxLayout"));
        }
    }
}

/*
 * Turns raw ballots (voter seat to target seat) into one VoteResult per voted-for seat. Each
 * result holds the target and its voters, looked up through the seat-indexed player views. Results
 * are sorted so a missing or seat-0 target comes first, then by voter count, highest first.
 * Building the list also notifies the SDK config when the local seat voted for a real target. Both
 * VoteResult and VoteActor are Parcelable.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;

import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.wolf.common.protocol.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VoteResult implements Parcelable {

    public VoteActor actor;
    public List<VoteActor> voters;

    /**
     * Returns 1 when the target is missing or is seat 0, and 0 otherwise; the sort places priority
     * 1 first.
     */
    public int getPriority() {
        return actor == null || actor.number == 0 ? 1 : 0;
    }

    public static ArrayList<VoteResult> buildResults(List<Game.SVoteResult.Elect> electList, SparseArray<PlayerView> playerViews, int selfPlayerNumber) {

        ArrayList<VoteResult> electResults;

        // Any null or empty input gives a new empty list, never null.
        if(electList != null && playerViews != null && !electList.isEmpty() && playerViews.size() != 0) {

            // Step1: 构建选票关联
            electResults = new ArrayList<>();
            SparseArrayCompat<List<Integer>> electMap = new SparseArrayCompat<>();

            for (int i = 0; i < electList.size(); i++) {
                Game.SVoteResult.Elect elect = electList.get(i);

                int targetNumber = elect.getToActorNum();

                // Gets the existing voter list for this target or a fresh one; the put below is
                // what stores a fresh list in the map.
                List<Integer> voters = electMap.get(targetNumber, new ArrayList<Integer>());

                // --> 选票
                voters.add(elect.getFromActorNum());
                // --> 重新对应关系
                electMap.put(targetNumber, voters);
            }

            // Step2: 构建VoteResults数据
            for (int i = 0; i < electMap.size(); i++) {

                // SparseArrayCompat keeps its keys in ascending order, so results are built in
                // ascending target-seat order before sorting.
                int voteTarget = electMap.keyAt(i);
                PlayerView targetActor = playerViews.get(voteTarget, null);

                List<Integer> voters = electMap.get(voteTarget);

                VoteResult voteResult = new VoteResult();
                VoteActor actor;
                // A target with no view or no player becomes seat 0, with null text and alive
                // false, which gives it priority 1.
                if(targetActor == null  || targetActor.getPlayer() == null) {
                    actor = new VoteActor(0, null, false);
                } else {
                    // The VoteActor fields are filled from the view's player number, its avatar
                    // and the view's badge state.
                    actor = new VoteActor(targetActor.getPlayer().number, targetActor.getPlayer().avatar, targetActor.isBadgeShown());
                }
                voteResult.actor = actor;

                List<VoteActor> voteActors = new ArrayList<>(voters.size());
                for (int j = 0; j < voters.size(); j++) {
                    int voterNumber = voters.get(j);
                    PlayerView voterPlayerView = playerViews.get(voterNumber);
                    // Voters with no view or no player are dropped, so a result can end up with
                    // fewer voters than ballots.
                    if(voterPlayerView != null && voterPlayerView.getPlayer() != null) {
                        voteActors.add(new VoteActor(voterPlayerView.getPlayer().number, voterPlayerView.getPlayer().avatar, voterPlayerView.isBadgeShown()));

                        //note: 自己投出了有效的一票, 而且站位是有效的
                        if(actor.number > 0 && selfPlayerNumber == voterPlayerView.getPlayer().number && voterPlayerView.getPlayer().number > 0) {
                            SdkManager.getInstance().getConfig().onVoteCast();
                        }
                    }
                }
                voteResult.voters = voteActors;

                // A result left with no resolvable voters is discarded.
                if(voteActors.size() != 0) {
                    electResults.add(voteResult);
                }
            }

            // --> 最多投票的排列在前面
            Collections.sort(electResults, new Comparator<VoteResult>() {
                @Override
                public int compare(VoteResult o1, VoteResult o2) {
                    int result;
                    if(o1 == o2) {
                        result = 0;
                    } else if(o1.getPriority() != o2.getPriority()) {
                        // Example: seat 0 with 1 voter, seat 5 with 3 and seat 2 with 2 sort as 0,
                        // 5, 2. Equal counts keep ascending seat order because Collections.sort is
                        // stable.
                        result = o2.getPriority() - o1.getPriority();
                    } else {
                        result = o2.voters.size() - o1.voters.size();
                    }
                    return result;
                }
            });
        } else {
            electResults = new ArrayList<>();
        }

        return electResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // actor is written as a Parcelable and voters as a list; the Parcel constructor reads them
        // back in that order with VoteActor's class loader.
        dest.writeParcelable(this.actor, flags);
        dest.writeList(this.voters);
    }

    public VoteResult() {
    }

    protected VoteResult(Parcel in) {
        this.actor = in.readParcelable(VoteActor.class.getClassLoader());
        this.voters = new ArrayList<>();
        in.readList(this.voters, VoteActor.class.getClassLoader());
    }

    public static final Parcelable.Creator<VoteResult> CREATOR = new Parcelable.Creator<VoteResult>() {
        @Override
        public VoteResult createFromParcel(Parcel source) {
            return new VoteResult(source);
        }

        @Override
        public VoteResult[] newArray(int size) {
            return new VoteResult[size];
        }
    };
}

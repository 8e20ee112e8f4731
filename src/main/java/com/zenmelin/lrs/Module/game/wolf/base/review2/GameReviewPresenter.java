/*
 * Turns a game review's day and night records into a flat list of display rows, working off the
 * main thread. It then hands the list, or an error text, to the attached view. createModel gets
 * its model through an overridable factory. loadReview adds one header row for each record, then
 * that record's action rows, each tagged with a position code. Results arrive on the main thread
 * and are dropped if the view has detached.
 */
package com.zenmelin.lrs.Module.game.wolf.base.review2;

import android.support.annotation.NonNull;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Module.game.wolf.base.bean.ReviewActionItem;
import com.zenmelin.lrs.Module.game.wolf.base.contract.Callbacks;
import com.zenmelin.lrs.Module.game.wolf.base.model.GameReviewModel;
import com.zenmelin.wolf.common.protocol.Game;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameReviewPresenter extends BasePresenter implements Callbacks.ReviewResultCallback {

    public GameReviewPresenter(Callbacks.ActionListCallback view) {
        super(view);
    }

    @NonNull
    @Override
    protected Marker createModel() {
        return createReviewModel();
    }

    /**
     * Subclasses can override this to supply a different review model; createModel returns
     * whatever it gives.
     */
    @NonNull
    protected Callbacks.ReviewCallback createReviewModel() {
        return new GameReviewModel();
    }

    /**
     * Does nothing; the presenter keeps no state between reviews.
     */
    @Override
    public void reset() {

    }

    @Override
    public void loadReview(final Game.SGameReview review) {
        // The list is built on the computation scheduler and delivered on the Android main thread.
        Observable.create(new ObservableOnSubscribe<List<ReviewActionItem>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<ReviewActionItem>> emitter) {
                List<Game.SGameReview.GRecord> recordsList = review.getRecordsList();

                List<ReviewActionItem> list = new ArrayList<>();
                for (Game.SGameReview.GRecord record : recordsList) {
                    // Only the night of day 0 gets the special first-night header. Every other
                    // record, including day 0's daytime, uses the formatted string with its day
                    // number and the day or night word.
                    if (record.getDayNum() == 0 && record.getNight()) {
                        list.add(new ReviewActionItem(true, ResourceHelper.getString("first_night")));
                    } else {
                        list.add(new ReviewActionItem(true, String.format(Locale.getDefault(), ResourceHelper.getString("serial_day_night"), record.getDayNum(), record.getNight() ? ResourceHelper.getString("night") : ResourceHelper.getString("day"))));
                    }

                    // Position codes are 0 for the first action, 2 for the last, 1 for any
                    // between, and 3 for a lone action. For example, three actions give 0, 1, 2,
                    // and two actions give 0, 2. A record with no actions adds only its header
                    // row.
                    if (record.getActionsList() != null && record.getActionsList().size() > 1) {
                        // 行动多于一个
                        for (int i = 0; i < record.getActionsList().size(); i++) {
                            Game.SGameReview.GRecord.Action action = record.getActionsList().get(i);
                            if (i == 0) {
                                // begin
                                list.add(new ReviewActionItem(action, 0));
                            } else if (i == record.getActionsCount() - 1) {
                                // end
                                list.add(new ReviewActionItem(action, 2));
                            } else {
                                // middle
                                list.add(new ReviewActionItem(action, 1));
                            }
                        }
                    } else if (record.getActionsCount() == 1) {
                        // Exactly one action means it is both first and last, so it gets code 3
                        // instead of 0 or 2.
                        Game.SGameReview.GRecord.Action action = record.getActionsList().get(0);
                        list.add(new ReviewActionItem(action, 3));
                    }
                }

                // The whole list is emitted once, then the stream completes; an exception thrown
                // while building goes to the observer's failure path instead.
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<ReviewActionItem>>() {

                    @Override
                    public void onSuccess(List<ReviewActionItem> reviewActionItems) {
                        // Delivery is asynchronous, so the view may have detached by now; without
                        // this check the cast view call could reach a view that is gone.
                        if (isViewAttached()) {
                            ((Callbacks.ActionListCallback) getView()).onActionList(reviewActionItems, null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the view gets a null list with a fixed error text.
                        if (isViewAttached()) {
                            ((Callbacks.ActionListCallback) getView()).onActionList(null, ResourceHelper.getString("data_get_failed"));
                        }
                    }
                });
    }
}

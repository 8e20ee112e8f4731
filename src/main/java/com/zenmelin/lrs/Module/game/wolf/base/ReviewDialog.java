/*
 * Shows a finished game's review in a full-screen countdown dialog: a result label image, a header
 * view built from the review, and a list of action records. The views are looked up in initViews,
 * and initData then creates the presenter and adapter and binds the review, so initData depends on
 * initViews having run first. The presenter gets this dialog as its callback and returns records
 * through onActionList, which appends them to the list or shows a toast when loading failed.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Module.game.wolf.base.contract.Callbacks;
import com.zenmelin.lrs.Module.game.wolf.base.bean.ReviewActionItem;
import com.zenmelin.lrs.Module.game.wolf.base.review.ReviewRecordAdapter;
import com.zenmelin.lrs.Module.game.wolf.base.review2.GameReviewPresenter;
import com.zenmelin.lrs.Module.game.wolf.base.widget.ReviewHeaderView;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.ToastUtils;

import java.util.Collection;
import java.util.List;

public class ReviewDialog extends CountdownDialog implements Callbacks.ActionListCallback {

    public static ReviewDialog show(Context context, Game.SGameReview review) {
        return new ReviewDialog(context, review);
    }

    private Game.SGameReview review;

    private ReviewRecordAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView resultImage;
    private Callbacks.ReviewResultCallback presenter;
    private ReviewHeaderView headerView;

    public ReviewDialog(Context context, Game.SGameReview review) {
        super(context);
        this.review = review;
    }

    @Override
    protected void initViews(View contentView) {
        // Both views are found by resource name through ResourceHelper, and bindResult and
        // initData use them without null checks, so these ids must exist in the activity_review
        // layout.
        recyclerView = (RecyclerView) contentView.findViewById(ResourceHelper.getViewId("recyclerView"));
        resultImage = (ImageView) contentView.findViewById(ResourceHelper.getViewId("iv_matching_success_label"));

        final View closeButton = contentView.findViewById(ResourceHelper.getViewId("btn_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose(v);
            }
        });
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        // The transparent background lets the layout draw its own backdrop, and the window is set
        // to the full screen width and height as reported by KeyboardUtil.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(ResourceHelper.getStyleId("PushDialogStyle"));
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = KeyboardUtil.getScreenWidth(getContext());
        lp.height = KeyboardUtil.getScreenHeight(getContext());
        window.setAttributes(lp);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // The presenter receives this dialog as its ActionListCallback, so whatever loadReview
        // produces comes back through onActionList.
        presenter = new GameReviewPresenter(this);
        adapter = new ReviewRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // This runs only after the adapter is attached, because bindHeader adds its view to that
        // adapter.
        bindReview(review);
    }


    public void onClose(View view) {
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_review");
    }


    @Override
    public void onActionList(List<ReviewActionItem> items, String message) {
        // A null list means loading failed, and the message is shown as a toast instead. A
        // non-null list, even an empty one, is appended to the data already in the adapter, so
        // repeated callbacks add to the list rather than replace it.
        if (items != null) {
            adapter.addData((Collection) items);
        } else {
            ToastUtils.show(null, message);
        }
    }

    private void bindReview(Game.SGameReview review) {
        // The presenter is bound last, so the result image and header are in place before any
        // records arrive.
        bindResult(review);
        bindHeader(review);
        bindPresenter(review);
    }

    private void bindResult(Game.SGameReview review) {
        // A result of 1 shows ui_text08, 2 shows ui_text01, and any other value, including 0,
        // falls through to ui_text09.
        int result = review.getResult();
        if (result == 1) {
            resultImage.setImageResource(ResourceHelper.getDrawableId("ui_text08"));
        } else if (result == 2) {
            resultImage.setImageResource(ResourceHelper.getDrawableId("ui_text01"));
        } else {
            resultImage.setImageResource(ResourceHelper.getDrawableId("ui_text09"));
        }
    }

    private void bindPresenter(Game.SGameReview review) {
        // The presenter is null only if initData has not yet created it; in that case no records
        // are requested.
        if (presenter != null) {
            presenter.loadReview(review);
        }
    }

    private void bindHeader(Game.SGameReview review) {
        // Each call builds a new header and adds it to the adapter; bindReview is only called
        // once, from initData.
        headerView = new ReviewHeaderView(getContext());
        headerView.setReview(review);
        adapter.addHeaderView(headerView);
    }
}

/*
 * Lists vote results in a RecyclerView backed by a VoteResultAdapter over the list given to
 * newInstance, inside a framed window. The countdown starts in the constructor, before any view is
 * built, and the close button dismisses the dialog at once. initData and initListeners have
 * nothing to do.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.lrs.Module.game.wolf.base.review.VoteResultAdapter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.dialog.CountdownDialog;

import java.util.ArrayList;

/**
 * Result of a vote: who voted for whom, one row per voted seat (and one for the votes given up).
 * It closes itself when the vote's time runs out.
 */
public class VoteResultDialog extends CountdownDialog {

    private final ArrayList<VoteResult> results;

    private VoteResultDialog(Activity activity, ArrayList<VoteResult> results, int seconds) {
        super(activity);
        this.results = results;
        // The countdown is started here in the constructor, once per dialog, with the seconds
        // given to newInstance, rather than in initData as the other countdown dialogs do.
        startCountdown(seconds);
    }

    public static VoteResultDialog newInstance(Activity activity, ArrayList<VoteResult> results, int seconds) {
        return new VoteResultDialog(activity, results, seconds);
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("dialog_vote_result");
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        // Runs after the base style, so the framed style is laid over it.
        applyFramedStyle(window);
    }

    @Override
    protected void initViews(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(ResourceHelper.getViewId("recyclerView"));
        // A vertical list, one row per result.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same list object that results holds.
        recyclerView.setAdapter(new VoteResultAdapter(getContext(), results));
        rootView.findViewById(ResourceHelper.getViewId("btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}

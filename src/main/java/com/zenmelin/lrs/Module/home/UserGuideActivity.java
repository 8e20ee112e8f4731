/*
 * Shows the player guide as a vertical list of drawable images: three for game type 1 and two for
 * any other type. The game type arrives in an intent extra written by start. handleIntent reads
 * it, and initListeners uses it to build the list. The list stays hidden behind a progress bar for
 * one second after setup. Glide's memory cache is cleared when the screen is destroyed.
 */
package com.zenmelin.lrs.Module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Module.home.adapter.ImageOnlyAdapter;
import com.zenmelin.lrs.Module.home.model.IndexHolder;
import com.zenmelin.lrs.R;
import com.zenmelin.lrs.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家指南
 * */
public class UserGuideActivity extends BaseActivity {

    private TextView titleView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private boolean pushFlag;
    private int gameType;

    public static void start(Context context, int gameType) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        intent.putExtra("gameType", gameType);
        context.startActivity(intent);
    }

    @Override
    protected boolean setupWindow(Bundle savedInstanceState) {
        // A true "push" extra applies ActivityNavigator.setEnterSlide before the base window setup
        // runs.
        if (getIntent() != null && getIntent().getBooleanExtra("push", false)) {
            ActivityNavigator.setEnterSlide(this);
        }
        return super.setupWindow(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_user_guide");
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        titleView = (TextView) findViewById(ResourceHelper.getViewId("titleView"));
        recyclerView = (RecyclerView) findViewById(ResourceHelper.getViewId("recyclerView"));
        progressBar = (ProgressBar) findViewById(ResourceHelper.getViewId("progressbar"));
        findViewById(ResourceHelper.getViewId("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText(R.string.user_guide);
        // The swap is posted with a 1000 ms delay, so the list appears one second after initCommon
        // whether or not the images have loaded.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    @Override
    protected void initViews() {}

    @Override
    protected void handleIntent(Intent intent, Bundle savedInstanceState) {
        super.handleIntent(intent, savedInstanceState);
        if (intent != null) {
            pushFlag = intent.getBooleanExtra("push", false);
            // Defaults to 1 when the extra is missing, so a launch without it shows the three
            // type-1 images.
            gameType = intent.getIntExtra("gameType", 1);
        }
    }

    @Override
    protected void initListeners() {
        List<IndexHolder> indexHolders = new ArrayList<>(3);
        // Uses the gameType read in handleIntent: type 1 gets three images, and every other value
        // gets the other two.
        if (gameType == 1) {
            indexHolders.add(new IndexHolder(ResourceHelper.getDrawableId("ui_xinshou_01")));
            indexHolders.add(new IndexHolder(ResourceHelper.getDrawableId("ui_xinshou_02")));
            indexHolders.add(new IndexHolder(ResourceHelper.getDrawableId("ui_xinshou_03")));
        } else {
            indexHolders.add(new IndexHolder(ResourceHelper.getDrawableId("ui_xinshou_04")));
            indexHolders.add(new IndexHolder(ResourceHelper.getDrawableId("ui_xinshou_05")));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new ImageOnlyAdapter(activity, indexHolders));
    }

    @Override
    protected void onDestroy() {
        // Glide's clearMemory must run on the main thread, so it is skipped when onDestroy runs on
        // any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get((Context) this).clearMemory();
        }
        super.onDestroy();
    }
}

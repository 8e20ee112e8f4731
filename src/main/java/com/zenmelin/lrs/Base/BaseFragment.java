/*
 * Base fragment that inflates its layout once and keeps that view for later view recreations. Once
 * the view exists it runs a fixed chain of hooks, and it can optionally register with the default
 * EventBus. Registration lasts until onDestroy, not onDestroyView, so it survives view recreation.
 * It also offers toast and loading-dialog helpers, and the last dialog shown is kept in a field.
 */
package com.zenmelin.lrs.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Widget.dialog.BaseDialogFragment.DismissCallback;
import com.zenmelin.lrs.event.SessionData;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.wolf.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();


    protected AppCompatActivity activity;
    protected Context context;
    protected AlertDialog dialog;
    /**
     * Kept across onDestroyView, so a later onCreateView returns the same view tree instead of
     * inflating a new one.
     */
    protected View rootView;

    private boolean resumed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        if (rootView == null) {
            // attachToRoot is false; the fragment manager adds the returned view to the container.
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            if (container != null) {
                // On reuse, the kept view is first removed from the container in case it is still
                // a child there.
                container.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the views are found in initView. Listeners are wired before
        // initData and initViews run.
        initArguments(savedInstanceState);
        initView(view);
        initListeners();
        initData();
        initViews();
        // onViewCreated runs again each time the view is recreated, but onDestroy is the only
        // place that unregisters, so the isRegistered check prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this) && needsEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @CallSuper
    protected void initView(View view){

    }

    protected boolean needsEventBus() {
        return false;
    }

    protected void initListeners() {

    }

    protected void initArguments(Bundle savedInstanceState){

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this) && needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void showToast(String msg) {
        ToastUtils.show(AppController.getAppContext(), msg);
    }

    public void showLoadingDialog(String text, boolean outsideCancel) {
        showLoadingDialog(text, outsideCancel, null);
    }

    public void showLoadingDialog(String text, boolean outsideCancel, final DismissCallback callback) {
        // Overwrites dialog, so dismissLoading and getLoadingDialog always refer to the most
        // recently shown dialog.
        this.dialog = DialogHelper.showProcessing(context, text, outsideCancel);
    }


    public AlertDialog getLoadingDialog() {
        return dialog;
    }

    public void showLoading(String text) {
        showLoadingDialog(text, true);
    }

    public void dismissLoading() {
        DialogHelper.dismissSafely(dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionData event) {
    }
}

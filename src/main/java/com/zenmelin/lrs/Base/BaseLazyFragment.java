/*
 * Lazy loading driven by visibility: loadData is called once after the view is created and again
 * each time the fragment becomes visible to the user. isVisible and viewCreated are kept for
 * loadData to check, because the visibility hint can arrive before any view exists.
 */
package com.zenmelin.lrs.Base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class BaseLazyFragment extends BaseFragment {
    protected boolean isVisible;
    protected boolean viewCreated;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads getUserVisibleHint after super stores the value, rather than using the parameter
        // directly.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadData();
    }

    protected void onInvisible() {

    }

    protected void onVisible() {
        loadData();
    }

    public abstract void loadData();
}

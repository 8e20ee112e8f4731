/*
 * Groups the main screen's types: MainUpdateView receives the update notice, MainView carries the
 * pause, resume and saved-state calls that MainActivity2 handles, and MainPresenter is the empty
 * marker that MainRepository implements.
 */
package com.zenmelin.lrs.Module.main.contract;

import android.os.Bundle;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;

public interface MainContract {

    interface MainUpdateView extends BaseListener {

        void showUpdateNotice(String updateContent);
    }

    interface MainView extends Resettable {

        void onSaveState(Bundle bundle);

        void onRestoreState(Bundle bundle);

        void onPause();

        void onResume();
    }

    interface MainPresenter extends Marker {

    }
}

/*
 * Checks BasePresenter's attach and release rules through BlacklistListPresenter: while the view
 * is attached a result reaches it, and after release the view is null, the presenter reports it
 * detached and subscriptions added with addSubscription are disposed, so a late result is dropped.
 */
package com.zenmelin.lrs.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenmelin.lrs.Module.home.contract.BlacklistListContract;
import com.zenmelin.lrs.Module.home.presenter.BlacklistListPresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePresenterTest {

    @Test
    public void resultReachesAttachedViewAndNotReleasedOne() {
        BlacklistListContract.View view = new BlacklistListContract.View() {};
        final BlacklistListPresenter presenter = new BlacklistListPresenter(view);
        final List<String> shown = new ArrayList<>();
        // A result callback as the presenters write it: it reaches the view unless it is detached.
        PublishSubject<String> results = PublishSubject.create();
        // The check runs at delivery time, so "late", sent after release, is never added.
        results.subscribe(r -> { if (!presenter.isViewDetached()) shown.add(r); });
        // This subscription never ends by itself, so isDisposed can only turn true through
        // release.
        Disposable pending = PublishSubject.create().subscribe();
        presenter.addSubscription(pending);

        results.onNext("first");
        assertTrue(presenter.isViewAttached());
        assertSame(view, presenter.getView());

        presenter.release();
        results.onNext("late");
        assertTrue(presenter.isViewDetached());
        assertNull(presenter.getView());
        assertTrue(pending.isDisposed());
        assertEquals("[first]", shown.toString());
    }
}

/*
 * Blocks a new account through UserRelations, opens the black-list screen, and waits for its list
 * to show that one entry. Pressing the row's release button must empty the list and take the
 * account out of the IM manager's black list. The app account is logged in at the start of the
 * test and out again in tearDown.
 */
package com.zenmelin.lrs.Module.home;

import static com.zenmelin.lrs.Manager.im.ImTesting.await;
import static com.zenmelin.lrs.Manager.im.ImTesting.db;

import android.view.View;

import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.ImTesting;
import com.zenmelin.lrs.Module.basic.UserRelations;
import com.zenmelin.lrs.ResourceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    @After
    public void tearDown() throws Exception {
        ImTesting.logoutApp();
    }

    @Test
    public void releasingABlockedUserRemovesThemFromTheList() throws Exception {
        ImTesting.loginApp();
        String bob = ImTesting.newAccount().id;
        // blockingFirst waits for the block's first result before the screen opens, so the list
        // loads with Bob in it.
        db(() -> UserRelations.blockUser(bob).blockingFirst());
        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // The list fragment is taken as the screen's first fragment.
        BlackListFragment list = (BlackListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> list.getAdapter().getData().size() == 1);

        // Measuring and laying out at 1080x1920 makes the RecyclerView bind row 0; without a
        // layout, findViewHolderForAdapterPosition finds no holder to click.
        list.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.getRecyclerView().layout(0, 0, 1080, 1920);
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView
                .findViewById(ResourceHelper.getViewId("btn_save")).performClick();
        // Both the adapter data and the IM manager's black list must drop Bob.
        await(() -> list.getAdapter().getData().isEmpty() && !AgoraImManager.getInstance().isInBlackList(bob));
    }
}

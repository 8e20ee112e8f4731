package com.zenmelin.wolf.common.util;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentUtils {

    /**
     * Adds the fragment to the container under the tag and commits the transaction.
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, @IdRes int containerId, String tag) {
        // commit is asynchronous and throws IllegalStateException once the activity has saved its
        // state.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, fragment, tag)
                .commit();
    }

    /**
     * Adds the fragment without a tag.
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, @IdRes int containerId) {
        // With a null tag, findFragmentByTag cannot find this fragment later.
        addFragment(activity, fragment, containerId, null);
    }
}

/*
 * Hosts the game help screen. handleIntent reads the requested help tab and board type from the
 * launching intent, falling back to the static selections last recorded by HelpTabFragment and
 * BoardDetailFragment. initCommon then adds a HelpTabFragment built from those two values into the
 * content view and sets the screen title.
 */
package com.zenmelin.lrs.Module.main.help;

import android.content.Intent;
import android.os.Bundle;

import com.zenmelin.lrs.Module.basic.LrsCommonMVCActivity;
import com.zenmelin.lrs.ResourceHelper;

public class GameHelpActivity extends LrsCommonMVCActivity {

    private int itemType;
    private int itemBoardType;
    private Bundle savedBundle;

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("layout_content");
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("layout_game_help_page");
    }

    @Override
    protected void handleIntent(Intent intent, Bundle savedInstanceState) {
        // Kept so initCommon can tell a fresh start from a recreation with saved state.
        savedBundle = savedInstanceState;
        super.handleIntent(intent, savedBundle);
        if (intent != null) {
            // With no intent both fields stay 0.
            itemType = intent.getIntExtra("itemType", HelpTabFragment.selectedType);
            itemBoardType = intent.getIntExtra("itemBoardType", BoardDetailFragment.selectedPage);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initCommon() {
        super.initCommon();
        // On recreation the fragment manager restores the fragment tagged "GameHelp" itself;
        // adding it again would stack a second copy in the content view.
        if (savedBundle == null) {
            HelpTabFragment fragment = HelpTabFragment.newInstance(itemType, itemBoardType);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(ResourceHelper.getViewId("contentView"), fragment, "GameHelp")
                    .commit();
        }
        setTitleAndSubmitIcon(ResourceHelper.getString("game_help_title"), 0);
    }

    @Override
    protected void initListeners() {

    }


}

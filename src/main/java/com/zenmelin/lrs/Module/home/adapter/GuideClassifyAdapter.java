package com.zenmelin.lrs.Module.home.adapter;

import com.chad.library.a.a.d_2;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.ItemAdapter;

/**
 * Each item is a plain string, shown as it is in the row's textView.
 */
public class GuideClassifyAdapter extends ItemAdapter<String, d_2> {

    public GuideClassifyAdapter() {
        super(ResourceHelper.getLayoutId("item_guide_classify"));
    }

    @Override
    protected void a(d_2 helper, String item) {
        helper.a(ResourceHelper.getViewId("textView"), item);
    }
}

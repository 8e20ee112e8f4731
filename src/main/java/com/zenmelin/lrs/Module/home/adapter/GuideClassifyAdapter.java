/*
 * Binds each String to the textView of an item_guide_classify row.
 */
package com.zenmelin.lrs.Module.home.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.ItemAdapter;

public class GuideClassifyAdapter extends ItemAdapter<String, BaseViewHolder> {

    public GuideClassifyAdapter() {
        super(ResourceHelper.getLayoutId("item_guide_classify"));
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(ResourceHelper.getViewId("textView"), item);
    }
}

/*
 * Maps item view types to layout resources. Subclasses decide each item's type, registerItemType
 * records which layout serves that type, and getLayoutId looks it up later.
 */
package com.chad.library.adapter.provider;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;

import java.util.List;

/**
 * 类型布局映射
 */
public abstract class ItemTypeLayoutMapper<T>{

    /** 是否已注册 layoutResId*/
    private boolean registerMode;
    /** 是否使用自动注册模式*/
    private boolean autoMode;
    /** 类型布局 映射*/
    private SparseIntArray layoutIds;

    protected abstract int getItemType(T t);

    public final int getItemViewType(List<T> data, int position){
        final T t = data.get(position);
        // A null item gets EMPTY_VIEW without consulting the subclass; position must be a valid
        // index into the list.
        return  null != t? getItemType(t) : EMPTY_VIEW;
    }
    public final int getLayoutId(int viewType){
        // An unregistered type yields LAYOUT_NONE. layoutIds is created only by the first
        // registration, so at least one registerItemType call must come first.
        return layoutIds.get(viewType, LAYOUT_NONE);
    }

    /** 数据为空时的类型*/
    public static final int EMPTY_VIEW = -255;
    /** 未注册类型时返回的布局*/
    public static final int LAYOUT_NONE = -404;

    /** 添加类型布局*/
    private void putLayoutId(int viewType, @LayoutRes int layoutResId){
        if (null == layoutIds){
            layoutIds = new SparseIntArray();
        }
        // Registering the same viewType again replaces its earlier layout.
        layoutIds.put(viewType, layoutResId);
    }

    /**
     * 注册多布局
     */
    public ItemTypeLayoutMapper registerItemType(int viewType,@LayoutRes int layoutResId){
        registerMode = true;
        // Throws when autoMode is set, so manual registration cannot be mixed with the automatic
        // mode.
        checkRegisterMode(autoMode);
        putLayoutId(viewType, layoutResId);
        return this;
    }

    /**检查注册模式是否冲突*/
    private void checkRegisterMode(boolean currentModel){
        if (currentModel) {
            throw new RuntimeException("Don't mess two register mode");
        }
    }

}

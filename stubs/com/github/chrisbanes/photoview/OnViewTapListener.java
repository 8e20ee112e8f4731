// Stand-in for chrisbanes PhotoView 2.x's OnViewTapListener, which no registry here serves (JitPack
// only): only the member this project implements.
package com.github.chrisbanes.photoview;

import android.view.View;

/** Told about a single tap anywhere on a PhotoView. */
public interface OnViewTapListener {
    /** x, y: the tap position in the view's own coordinates. */
    void onViewTap(View view, float x, float y);
}

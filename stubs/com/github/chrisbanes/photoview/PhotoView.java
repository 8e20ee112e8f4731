// Stand-in for chrisbanes PhotoView 2.x's PhotoView, which no registry here serves (JitPack only):
// only the members this project calls (constructors, getAttacher). It shows the image fit-centred
// and reports taps; it does not zoom or pan.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that shows its image fit-centred and reports single taps through its attacher. */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // The library keeps MATRIX and scales itself; here plain FIT_CENTER.
        setScaleType(ScaleType.FIT_CENTER);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }
}

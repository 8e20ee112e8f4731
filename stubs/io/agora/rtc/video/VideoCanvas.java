// Stand-in for the Agora RTC SDK 2.x's io.agora.rtc.video.VideoCanvas, which no registry here
// serves: the view a local or remote video stream is rendered into.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    /** Crops the frame to fill the view. */
    public static final int RENDER_MODE_HIDDEN = 1;

    /** The view to render into; null detaches the stream from any view. */
    public View view;
    public int renderMode;
    /** The user whose stream is rendered (0 or the local uid for the local stream). */
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}

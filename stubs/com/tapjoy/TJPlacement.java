/*
 * Stand-in for the Tapjoy SDK's com.tapjoy.TJPlacement (an ad placement), which no registry here
 * serves. A request fails with a TJError while the SDK is not connected, as the real one does.
 */
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected; placement " + name));
            return;
        }
        listener.onRequestSuccess(this);
        contentReady = true;
        listener.onContentReady(this);
    }

    /**
     * Shows nothing, and onContentDismiss is never called here.
     */
    public void showContent() {
        if (contentReady) {
            listener.onContentShow(this);
        }
    }

    public static void dismissContent() {
    }
}

package com.zenmelin.lrs.Module.basic.album;

import android.app.Activity;
import android.content.Intent;

/**
 * Builder that opens the picture picker; the result comes back to the activity with RESULT_OK and
 * the chosen paths as the String list extra "select_result".
 */
public class AlbumPicker {

    /**
     * Defaults are one picture, no camera tile and a null authority.
     */
    private int count = 1;
    private String authority;
    private boolean showCamera;

    public static AlbumPicker create() {
        return new AlbumPicker();
    }

    /**
     * How many pictures are picked before the picker returns.
     */
    public AlbumPicker count(int count) {
        // The picker raises values below 1 to 1.
        this.count = count;
        return this;
    }

    /**
     * FileProvider authority under which the camera writes its photo.
     */
    public AlbumPicker authority(String authority) {
        // Must name a FileProvider declared in the manifest whenever showCamera is true. The
        // camera tile passes it to getUriForFile.
        this.authority = authority;
        return this;
    }

    public AlbumPicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * One picture: the picker returns on the first tap.
     */
    public AlbumPicker single() {
        this.count = 1;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AlbumPickerActivity.class);
        intent.putExtra("count", count);
        intent.putExtra("authority", authority);
        intent.putExtra("showCamera", showCamera);
        // The result reaches the activity's onActivityResult under this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}

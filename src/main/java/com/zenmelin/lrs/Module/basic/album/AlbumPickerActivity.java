/*
 * Lists image file paths from MediaStore in a grid, collects distinct taps until enough are chosen
 * and returns them to the caller. When the camera tile is shown it takes position 0 and shifts
 * every picture index by one. initCommon reads the extras and finds the grid, initListeners runs
 * the query, and initViews attaches the adapter and click handling.
 */
package com.zenmelin.lrs.Module.basic.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenmelin.lrs.Module.basic.LrsCommonMVCActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.ImageLoader;
import com.zenmelin.wolf.common.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture picker that AlbumPicker opens: the device's pictures, newest first, after an
 * optional camera tile. Tapped pictures are collected until the requested count is reached, then
 * returned under "select_result".
 */
public class AlbumPickerActivity extends LrsCommonMVCActivity {

    /**
     * Request code of the camera intent, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Paths of existing image files, newest first; with the camera tile shown, a grid position
     * maps to the index one lower here.
     */
    private final List<String> pictures = new ArrayList<>();
    /**
     * Distinct paths chosen so far, in tap order, and handed back as they are in the result.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int count;
    private String authority;
    private boolean showCamera;
    private File cameraFile;
    private GridView gridView;

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("activity_album_picker");
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        setTitleAndSubmitIcon(ResourceHelper.getString("mis_folder_all"), 0);
        gridView = findViewById(ResourceHelper.getViewId("gridView"));
        // Zero or negative counts become 1, e.g. a count of 0 finishes on the first tap.
        count = Math.max(1, getIntent().getIntExtra("count", 1));
        authority = getIntent().getStringExtra("authority");
        showCamera = getIntent().getBooleanExtra("showCamera", false);
    }

    @Override
    protected void initListeners() {
        // The query and the file checks below run synchronously, one pass over every image row
        // sorted by DATE_ADDED descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path or a file that no longer exists are left out, so every
                // grid cell points at a real file.
                if (path != null && new File(path).exists()) {
                    pictures.add(path);
                }
            }
            cursor.close();
        }
    }

    @Override
    protected void initViews() {
        gridView.setAdapter(new PictureAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    takePhoto();
                } else {
                    // With the camera tile shown, position 3 maps to pictures.get(2).
                    pick(pictures.get(showCamera ? position - 1 : position));
                }
            }
        });
    }

    private void pick(String path) {
        // Tapping an already chosen picture again does nothing and does not count toward the
        // total.
        if (selected.contains(path)) {
            return;
        }
        selected.add(path);
        // With count 3, the third distinct tap returns all three paths and closes the picker;
        // until then the activity stays open.
        if (selected.size() >= count) {
            Intent data = new Intent();
            data.putStringArrayListExtra("select_result", selected);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take pictures, a toast is shown and nothing is launched.
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToast(ResourceHelper.getString("mis_msg_no_camera"));
            return;
        }
        // The millisecond timestamp gives each capture its own file name.
        cameraFile = new File(PathUtil.getInstance().getImagesPath(), "camera_" + System.currentTimeMillis() + ".jpg");
        // FileProvider throws if this authority and the images path are not configured as a
        // provider in the manifest.
        Uri uri = FileProvider.getUriForFile(this, authority, cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo counts as a pick only when the camera reported success and the file was
        // actually written.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK
                && cameraFile != null && cameraFile.exists()) {
            pick(cameraFile.getAbsolutePath());
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera tile.
            return pictures.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so both the label visibility and the image are set on
            // every call and a reused cell never keeps the content of its last position.
            View view = convertView != null ? convertView : getLayoutInflater()
                    .inflate(ResourceHelper.getLayoutId("item_album_picture"), parent, false);
            ImageView imageView = view.findViewById(ResourceHelper.getViewId("image"));
            boolean camera = showCamera && position == 0;
            view.findViewById(ResourceHelper.getViewId("text")).setVisibility(camera ? View.VISIBLE : View.GONE);
            if (camera) {
                imageView.setImageDrawable(null);
            } else {
                ImageLoader.with(AlbumPickerActivity.this)
                        .loadFile(new File(pictures.get(showCamera ? position - 1 : position)))
                        .centerCrop()
                        .into(imageView);
            }
            return view;
        }
    }
}

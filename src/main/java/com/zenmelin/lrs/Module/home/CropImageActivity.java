/*
 * Crops an image given by path and returns the result to the caller. start opens the screen for a
 * result, initListeners loads a thumbnail-sized bitmap into the CropView, and the submit icon runs
 * the crop. On submit, a background Rx chain crops, writes a JPEG to the images directory and
 * compresses it. It then sets RESULT_OK with the compressed file's absolute path under
 * "crop_result" and finishes. A crop or save failure shows a toast and leaves the screen open.
 */
package com.zenmelin.lrs.Module.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.LrsCommonMVCActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.FileUtil;
import com.zenmelin.wolf.common.util.ImageLoader;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.Md5Util;
import com.zenmelin.wolf.common.util.PathUtil;
import com.zenmelin.wolf.common.util.compress.ImageCompressor;
import com.lyft.android.scissors.CropView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends LrsCommonMVCActivity {

   /**
    * Read from the "path" extra; when it is null, no image is loaded.
    */
   private String imagePath;

   CropView cropView;
   private CompositeDisposable disposables;

   @Override
   protected void handleIntent(Intent intent, Bundle savedInstanceState) {
      super.handleIntent(intent, savedInstanceState);
      if (intent != null) {
         imagePath = intent.getStringExtra("path");
      }
   }

   /**
    * setNavigationBarColor exists only from Lollipop on, hence the version check; the result from
    * super is returned unchanged.
    */
   @Override
   protected boolean setupWindow(Bundle savedInstanceState) {
      boolean doNotCancel = super.setupWindow(savedInstanceState);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         getWindow().setNavigationBarColor(Color.BLACK);
      }
      return doNotCancel;
   }

   @Override
   protected void initCommon() {
      super.initCommon();
      setTitleAndSubmitIcon(ResourceHelper.getString("crop_image_title"), ResourceHelper.getDrawableId("ui_btn_common_baocun"));
      cropView = (CropView) findViewById(ResourceHelper.getViewId("cropImageView"));
   }

   @Override
   protected int getContentLayoutId() {
      return ResourceHelper.getLayoutId("activity_crop_image");
   }

   @Override
   public int getLayoutId() {
      return ResourceHelper.getLayoutId("layout_pohoto_selecotr_page");
   }

   @Override
   public void onSubmitClicked() {
      super.onSubmitClicked();

      // The name mixes the user id with the current millis, so each save gets a new file name.
      final String tag = Md5Util.md5("avatar" + UserSession.getInstance().getUserId() + "_" + System.currentTimeMillis());
      // The compressor later gets the same tag and directory, so its output name shares this base
      // name.
      final File imageFile = new File(PathUtil.getInstance().getImagesPath(), tag + ".jpg");

      showLoading(ResourceHelper.getString("handing"));

      // subscribeOn(io) puts the crop, the save and the compression on an io thread, and the
      // callbacks run on the main thread.
      Observable<File> observable = Observable.create(new ObservableOnSubscribe<Bitmap>() {

         @Override
         public void subscribe(@NonNull ObservableEmitter<Bitmap> e) {
            Bitmap result = cropView.crop();
            if (result != null) {
               e.onNext(result);
               e.onComplete();
            } else {
               // A null crop becomes an error, so the error consumer shows the toast instead of
               // saving.
               e.onError(new NullPointerException("bitmap is null"));
            }
         }
      }).map(new Function<Bitmap, File>() {
         @Override
         public File apply(@NonNull Bitmap bitmap) throws IOException {
            FileUtil.saveBitmap(bitmap, imageFile.getPath());
            return imageFile;
         }
      }).flatMap(new Function<File, io.reactivex.ObservableSource<File>>() {
         @Override
         public io.reactivex.ObservableSource<File> apply(@NonNull File src) {
            // The size, width, height and gear limits are passed to the compressor as given, and
            // the file it emits replaces the saved one as the chain's value.
            return ImageCompressor.compress(src, new File(PathUtil.getInstance().getImagesPath()))
                    .setFilename(tag).setMaxSize(500).setMaxWidth(800).setMaxHeight(400)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG).setGear(4).asObservable();
         }
      })
              .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

      // The path returned is that of the compressed file, not imageFile, and the loading view
      // closes before finish.
      disposables.add(observable.subscribe(new Consumer<File>() {
         @Override
         public void accept(@NonNull File file) {
            Logger.errorWithTag("tag", "Luban压缩后:" + FileUtil.getFileSize(file.getPath(), 1024));
            Logger.errorWithTag("tag", "文件路径：" + file.getAbsolutePath());
            Intent intent = new Intent();
            intent.putExtra("crop_result", file.getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);
            dismissLoading();
            finish();
         }
      }, new Consumer<Throwable>() {
         // The screen stays open after an error, so the user can press submit again.
         @Override
         public void accept(@NonNull Throwable throwable) {
            showToast(ResourceHelper.getString("mis_error_image_not_exist"));
            dismissLoading();
         }
      }));
   }

   @Override
   protected void initViews() {

   }

   /**
    * disposables is created here, and onSubmitClicked adds to it, so this has to run before any
    * submit.
    */
   @Override
   protected void initListeners() {
      disposables = new CompositeDisposable();

      if (imagePath != null) {
         // The bitmap is decoded at the thumbnail size from KeyboardUtil in both dimensions, and a
         // null resource gives the same toast as a failed crop.
         ImageLoader.with(this).asBitmap().loadFile(new File(imagePath))
                 .override(KeyboardUtil.getThumbSize((Context) activity), KeyboardUtil.getThumbSize((Context) activity))
                 .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                       if (resource != null) {
                          cropView.setImageBitmap(resource);
                       } else {
                          showToast(ResourceHelper.getString("mis_error_image_not_exist"));
                       }
                    }
                 });
      }
   }

   /**
    * requestCode comes back in the caller's onActivityResult together with the "crop_result"
    * extra.
    */
   public static void start(Activity activity, String imagePath, int requestCode) {
      Intent intent = new Intent(activity, CropImageActivity.class);
      intent.putExtra("path", imagePath);
      activity.startActivityForResult(intent, requestCode);
   }

   @Override
   protected void onDestroy() {
      // Clearing disposes a chain still running, so its callbacks do not reach a destroyed
      // activity; the null check covers a destroy before initListeners ran.
      if (disposables != null) {
         disposables.clear();
      }
      super.onDestroy();
   }
}

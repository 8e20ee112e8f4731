/*
 * Builds a shareable image from a server-supplied layout. fetchShareContent downloads the layout
 * JSON, saves a copy under the images "share" folder and parses it. The background image is then
 * loaded from the local cache, keyed by the layout's md5, or downloaded and saved there, with the
 * md5 recorded in ProfileStorageUtil. generateShareImage draws the invite text and room details
 * onto a copy of that background and writes the result to tempShare.png. The md5 stored in
 * ProfileStorageUtil and the files under the share folder are the state these calls share; it
 * decides whether a later call downloads again.
 */
package com.zenmelin.lrs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.ImageLoader;
import com.zenmelin.wolf.common.util.PathUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;

public class ShareUtil {

    /**
     * Carries one image through the pipeline: the bitmap, the layout it was drawn for, and the
     * file path it was written to; generateShareImage overwrites bitmap and path in place.
     */
    public static class ShareResult {
        public Bitmap bitmap;
        public ShareContent content;
        public String path;

        public ShareResult(Bitmap bitmap, ShareContent content, String path) {
            this.bitmap = bitmap;
            this.content = content;
            this.path = path;
        }
    }

    /**
     * Layout parsed from the server JSON; md5 identifies the background image and names its cached
     * file, and androidImage is the URL it is downloaded from.
     */
    public static class ShareContent {
        @SerializedName("textInfo")
        public List<TextStyle> textInfos;

        @SerializedName("qr_size")
        public QrPosition qrSize;

        /**
         * The draw methods multiply these by the bitmap's width and height, so they are fractions
         * of the image rather than pixels.
         */
        @SerializedName("size")
        public Bounds size;

        @SerializedName("android_image")
        public String androidImage;

        @SerializedName("md5")
        public String md5;

        /**
         * For example, left 0.1 and right 0.9 on a 1000 px wide image give an 800 px wide content
         * box starting at x = 100.
         */
        private static class Bounds {
            @SerializedName("l")
            public float left;
            @SerializedName("r")
            public float right;
            @SerializedName("t")
            public float top;
            @SerializedName("b")
            public float bottom;
        }

        /**
         * The draw methods read entry 0 for labels and entry 1 for values, so the layout must
         * supply at least two entries.
         */
        private static class TextStyle {
            @SerializedName("textSize")
            public int textSize;

            @SerializedName("textColor")
            public String textColor;

            /**
             * Color.parseColor throws IllegalArgumentException for a string it cannot read, which
             * aborts the drawing.
             */
            public int getColor() {
                return Color.parseColor(textColor);
            }
        }
    }

    public static class QrPosition {
        @SerializedName("x")
        public float x;
        @SerializedName("y")
        public float y;
        @SerializedName("size")
        public float size;
    }

    /**
     * Builds images/share/<name>.png; with an images path of "/x/images" and name "abc" this
     * yields "/x/images/share/abc.png", the same file renderShareResult writes for that md5.
     */
    public static String getSharePath(String name) {
        return String.format(Locale.getDefault(),
                "%s%s%s%s%s%s",
                PathUtil.getInstance().getImagesPath(),
                File.separator,
                "share",
                File.separator,
                name,
                EXT_PNG);
    }

    private static final String SHARE_JSON_FILENAME = "share_json.txt";
    private static final String SHARE_IMAGE = "tempShare.png";
    private static final String EXT_PNG = ".png";

    /**
     * Every failure surfaces as an error on the returned Observable, so subscribers handle network
     * and parse problems in one place.
     */
    public static Observable<ApiResult<ShareContent>> fetchShareContent(String code) {
        return ApiClient.getService()
                .obtainShareFile(code)
                .flatMap(new Function<ResponseBody, ObservableSource<ApiResult<ShareContent>>>() {

                    @Override
                    public ObservableSource<ApiResult<ShareContent>> apply(@NonNull ResponseBody body) throws IOException {
                        if (body == null) {
                            return Observable.error(new Exception(ResourceHelper.getString("share_content_request_failed")));
                        } else {
                            // ResponseBody.string() consumes the body, so the JSON is read once
                            // inside saveShareJson and the returned text is reused for parsing.
                            String json = saveShareJson(body);
                            ApiResult<ShareContent> ret = (ApiResult<ShareContent>) HSON.fromJson(json,
                                    new TypeToken<ApiResult<ShareContent>>(){}
                            );
                            return Observable.just(ret);
                        }
                    }
                });
    }

    /**
     * Decides between the cached background and a fresh download: the cache is used only when the
     * layout md5 equals the stored md5 and the PNG file is still on disk.
     */
    private static Observable<ShareResult> fetchShareResult(final Context context, String code) {
        return fetchShareContent(code).flatMap(new Function<ApiResult<ShareContent>, ObservableSource<ShareResult>>() {
            @Override
            public ObservableSource<ShareResult> apply(@NonNull ApiResult<ShareContent> r) {
                // A failed, unsuccessful or data-less response and a missing md5 all map to the
                // same error message.
                if (r == null || !r.isSuccess() || r.data == null) {
                    return Observable.error(new Exception(ResourceHelper.getString("share_content_request_failed")));
                }
                ShareContent content = r.data;
                if (TextUtils.isEmpty(content.md5)) {
                    return Observable.error(new Exception(ResourceHelper.getString("share_content_request_failed")));
                } else {
                    String path = ShareUtil.getSharePath(content.md5);
                    File file = new File(path);
                    if (content.md5.equals(ProfileStorageUtil.getShareImageMd5()) && file.exists()) {
                        // The cached file is loaded lazily at subscription; an exception thrown
                        // from subscribe is delivered by RxJava as onError.
                        return Observable.create(new ObservableOnSubscribe<ShareResult>() {

                            @Override
                            public void subscribe(@NonNull ObservableEmitter<ShareResult> emitter) throws InterruptedException, ExecutionException {
                                String sharePath = PathUtil.getInstance().getImagesPath()
                                        .concat(File.separator).concat("share");
                                Bitmap bitmap = loadCachedBitmap(content, context);
                                if (bitmap != null) {
                                    emitter.onNext(new ShareResult(bitmap, content,
                                            String.format("%s/%s", sharePath, content.md5.concat(EXT_PNG))));
                                } else {
                                    emitter.onError(new Exception(ResourceHelper.getString("share_content_request_failed")));
                                }
                            }
                        });
                    }
                    else {
                        return renderShareResult(context, content, content.md5);
                    }
                }
            }
        });
    }

    /**
     * Unlike fetchShareResult, this only checks the stored md5, not whether the file exists, and
     * completes empty when they match, so it can refresh the cached background without producing
     * an image.
     */
    public static Observable<ShareResult> loadShareResult(final Context context, String code) {
        return fetchShareContent(code).flatMap(new Function<ApiResult<ShareContent>, ObservableSource<ShareResult>>() {
            @Override
            public ObservableSource<ShareResult> apply(@NonNull ApiResult<ShareContent> r) {
                if (r == null || !r.isSuccess() || r.data == null) {
                    return Observable.error(new Exception(ResourceHelper.getString("share_content_request_failed")));
                }
                ShareContent content = r.data;
                if (TextUtils.isEmpty(content.md5)) {
                    return Observable.error(new Exception(ResourceHelper.getString("share_content_request_failed")));
                } else {
                    if (!content.md5.equals(ProfileStorageUtil.getShareImageMd5())) {
                        return renderShareResult(context, content, content.md5);
                    } else {
                        return Observable.empty();
                    }
                }
            }
        });
    }

    /**
     * Reads images/share/<md5>.png without Glide's disk or memory cache, so the bitmap comes
     * straight from the file; Integer.MIN_VALUE is Glide's original-size marker, and get() blocks
     * the calling thread until decoding ends.
     */
    private static Bitmap loadCachedBitmap(ShareContent content, Context context) throws InterruptedException, ExecutionException {
        String sharePath = PathUtil.getInstance().getImagesPath()
                .concat(File.separator).concat("share");
        File file = new File(sharePath, content.md5.concat(EXT_PNG));
        return (Bitmap) ImageLoader.with(context).asBitmap().loadFile(file)
                .diskCache(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get();
    }

    /**
     * Downloads the background, saves it as <filename>.png and only then records the md5, so if
     * the download or save fails the stored md5 is left unchanged.
     */
    private static Observable<ShareResult> renderShareResult(final Context context,
                                                      final ShareContent content,
                                                      final String filename) {
        return Observable.create(new ObservableOnSubscribe<ShareResult>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<ShareResult> emitter) throws IOException, InterruptedException, ExecutionException {
                // A null bitmap becomes an error; exceptions from the download propagate out of
                // subscribe and also become errors.
                Bitmap bitmap = downloadBitmap(context, content.androidImage);
                if (bitmap != null) {
                    String imagePath = saveBitmap(bitmap,
                            PathUtil.getInstance().getImagesPath() + File.separator + "share",
                            filename.concat(".png"));
                    ShareResult result = new ShareResult(bitmap, content, imagePath);
                    ProfileStorageUtil.setShareImageMd5(content.md5);

                    emitter.onNext(result);
                } else {
                    emitter.onError(new Exception(ResourceHelper.getString("share_content_request_failed")));
                }
            }
        });
    }

    /**
     * Creates the share folder and the JSON file if needed, then overwrites the file with the
     * response text and returns that same text.
     */
    private static String saveShareJson(@NonNull ResponseBody body) throws IOException {
        String sharePath = PathUtil.getInstance().getImagesPath()
                .concat(File.separator).concat("share");
        File fileFolder = new File(sharePath);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        File file = new File(fileFolder, SHARE_JSON_FILENAME);
        if (!file.exists()) {
            file.createNewFile();
        }
        okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(file));
        String json = body.string();
        sink.writeUtf8(json);

        // Both sink and body source are closed even though only the body's contents are needed
        // afterwards; close failures are only logged.
        closeQuietly(sink);
        closeQuietly(body.source());
        return json;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loading rules as loadCachedBitmap but from a URL: no Glide caching, original size, and
     * a blocking get().
     */
    private static Bitmap downloadBitmap(Context context, String url) throws InterruptedException, ExecutionException {
        return (Bitmap) ImageLoader.with(context).asBitmap()
                .loadString(url)
                .diskCache(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get();
    }

    /**
     * Every call writes its result to the same tempShare.png, replacing the previous share image;
     * the cached background keyed by md5 is not touched.
     */
    public static Observable<ShareResult> generateShareImage(final Context context,
                                                      final String shareCode,
                                                      final String inviteCode,
                                                      final String roomNo,
                                                      final String password) {

        return fetchShareResult(context, shareCode).map(new Function<ShareResult, ShareResult>() {
            @Override
            public ShareResult apply(ShareResult r) throws IOException {
                // Drawing happens on a copy, so r.bitmap is replaced with the composite while the
                // cached background file stays as downloaded.
                Bitmap drawBitmap = drawShareBitmap(context, r.bitmap, r.content, inviteCode, roomNo, password);
                String path = saveBitmap(drawBitmap, PathUtil.getInstance().getImagesPath() + File.separator + "share", SHARE_IMAGE);
                r.bitmap = drawBitmap;
                r.path = path;
                return r;
            }
        });
    }

    /**
     * Creates the folder when absent, writes the bitmap at quality 100 and returns folder,
     * separator and name joined, matching the file just written.
     */
    private static String saveBitmap(Bitmap bitmap, String filePath, String fileName) throws IOException {
        File fileFolder = new File(filePath);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        File file = new File(fileFolder, fileName);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return String.format("%s%s%s", filePath, File.separator, fileName);
    }

    private static Bitmap drawShareBitmap(Context context,
                                          Bitmap bitmap,
                                          ShareContent content,
                                          String inviteCode,
                                          String roomNo,
                                          String password) {
        // A new bitmap of the same size and config receives the background, so text is never drawn
        // onto the bitmap passed in.
        Bitmap blank = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas shareCanvas = new Canvas(blank);
        shareCanvas.drawBitmap(bitmap, 0, 0, new Paint());
        TextPaint tPaint = new TextPaint();
        drawTexts(inviteCode, roomNo, password, bitmap, context, shareCanvas, tPaint, content);
        return blank;
    }

    /**
     * The texts are positioned from the bitmap's own pixel size; the display metrics are fetched
     * and handed on to the draw methods.
     */
    private static void drawTexts(String inviteCode, String roomNo, String password, Bitmap bitmap, Context context, Canvas shareCanvas, TextPaint tPaint, ShareContent content) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int txtWidth = bitmap.getWidth();
        int txtHeight = bitmap.getHeight();
        drawInviteContent(context, inviteCode, shareCanvas, tPaint, content, dm, txtWidth, txtHeight);
        drawRoomInfo(context, roomNo, password, shareCanvas, tPaint, content, dm, txtWidth, txtHeight);
    }

    /**
     * Draws two lines inside the content box: the room label and number at a quarter of its
     * height, and the password label and value at three quarters. The result is always 0.
     */
    private static int drawRoomInfo(Context context, String roomNo, String password, Canvas shareCanvas, TextPaint tPaint, ShareContent content, DisplayMetrics dm, int txtWidth, int txtHeight) {
        float contentWidth = txtWidth * (content.size.right - content.size.left);
        float contentHeight = txtHeight * (content.size.bottom - content.size.top);
        int heightPadding = 20;
        // Layout text sizes are divided by 1.5 before use; a textSize of 30 draws at 20 px.
        tPaint.setTextSize(content.textInfos.get(0).textSize / 1.5f);
        String roomNoPrefix = ResourceHelper.getString("share_room_no");
        // The label and number are measured together, so the whole line is centred horizontally in
        // the box; with contentWidth 800, left 100 and a 300 px line, x = 100 + 250 = 350.
        float roomNoPrefixWidth = tPaint.measureText(String.format("%s%s", roomNoPrefix, roomNo));
        float roomNoPrefixX = content.size.left * txtWidth + ((contentWidth - roomNoPrefixWidth) / 2);
        Paint.FontMetrics roomNoPrefixFm = tPaint.getFontMetrics();
        // Adding half of |ascent| minus |descent| moves the baseline so the glyphs sit centred on
        // the target line. With top 0.5 on a 2000 px image and bottom 0.9, contentHeight is 800,
        // so the line is at 1000 + 200 + 10 before that offset; heightPadding / 2 is integer
        // division, giving 10.
        float roomNoPrefixY = content.size.top * txtHeight + (contentHeight / 4) + ((Math.abs(roomNoPrefixFm.ascent) - Math.abs(roomNoPrefixFm.descent)) / 2) + heightPadding / 2;
        tPaint.setColor(content.textInfos.get(0).getColor());
        shareCanvas.drawText(roomNoPrefix, 0, roomNoPrefix.length(), roomNoPrefixX, roomNoPrefixY, tPaint);

        tPaint.setTextSize(content.textInfos.get(1).textSize / 1.5f);
        tPaint.setColor(content.textInfos.get(1).getColor());
        // The baseline is computed with entry 1's metrics, but the size is then set back to entry
        // 0 before drawing, so the number is drawn at the label size in entry 1's colour.
        Paint.FontMetrics rommNoFm = tPaint.getFontMetrics();
        float roomNoY = content.size.top * txtHeight + (contentHeight / 4) + ((Math.abs(rommNoFm.ascent) - Math.abs(rommNoFm.descent)) / 2) + heightPadding / 2;
        tPaint.setTextSize(content.textInfos.get(0).textSize / 1.5f);
        // The number starts where the label alone ends, immediately after it on the same baseline.
        shareCanvas.drawText(roomNo, 0, roomNo.length(), roomNoPrefixX + tPaint.measureText(roomNoPrefix), roomNoY, tPaint);

        tPaint.setTextSize(content.textInfos.get(0).textSize / 1.5f);
        String roomPasswordPrefix = context.getString(ResourceHelper.getStringId("share_password_label"));
        float roomPasswordPrefixWidth = tPaint.measureText(roomPasswordPrefix);
        Paint.FontMetrics roomPasswordPrefixFm = tPaint.getFontMetrics();
        // Reduces to top + three quarters of contentHeight - 10; with the numbers above, 1000 +
        // 400 - 10 + 200 = 1590 before the centring offset.
        float roomPasswordPrefixY = (content.size.top * txtHeight + contentHeight / 2) - heightPadding / 2 + ((Math.abs(roomPasswordPrefixFm.ascent) - Math.abs(roomPasswordPrefixFm.descent)) / 2) + (contentHeight / 4);
        tPaint.setColor(content.textInfos.get(0).getColor());
        // The password label shares the room line's start x, so both lines are left-aligned with
        // each other rather than centred separately.
        shareCanvas.drawText(roomPasswordPrefix, 0, roomPasswordPrefix.length(), roomNoPrefixX, roomPasswordPrefixY, tPaint);

        // An empty or null password is replaced by the "nothing" string resource, so the value
        // slot is never blank.
        if (TextUtils.isEmpty(password)) {
            password = ResourceHelper.getString("nothing");
        }
        tPaint.setTextSize(content.textInfos.get(1).textSize / 1.5f);
        tPaint.setColor(content.textInfos.get(1).getColor());
        Paint.FontMetrics roomPasswordFm = tPaint.getFontMetrics();
        float roomPasswordY = (content.size.top * txtHeight + contentHeight / 2) - heightPadding / 2 + ((Math.abs(roomPasswordFm.ascent) - Math.abs(roomPasswordFm.descent)) / 2) + (contentHeight / 4);
        tPaint.setTextSize(content.textInfos.get(0).textSize / 1.5f);
        // As with the room number, entry 1's colour is drawn at entry 0's size, starting right
        // after the label's measured width.
        shareCanvas.drawText(password, 0, password.length(), roomNoPrefixX + roomPasswordPrefixWidth, roomPasswordY, tPaint);
        return 0;
    }

    /**
     * Uses text style 0 for both size and colour and centres horizontally across the whole bitmap
     * width, not just the content box.
     */
    private static void drawInviteContent(Context context, String inviteCode, Canvas shareCanvas, TextPaint tPaint, ShareContent content, DisplayMetrics dm, int txtWidth, int txtHeight) {
        // drawn as a single line, centered horizontally above the content area
        String inviteContent = String.format(ResourceHelper.getString("invite_share_content"), inviteCode);
        ShareContent.TextStyle textStyle = content.textInfos.get(0);
        tPaint.setTextSize(textStyle.textSize / 1.5f);
        tPaint.setColor(textStyle.getColor());

        float inviteContentWidth = tPaint.measureText(inviteContent);
        float inviteContentX = (txtWidth - inviteContentWidth) / 2;
        // The midpoint between the image top and the content box top is the target; subtracting
        // (descent + ascent) / 2 centres the glyphs on it. With top 0.5 on a 2000 px image the
        // line is centred at y = 500.
        float inviteContentY = (content.size.top * txtHeight) / 2 - ((tPaint.descent() + tPaint.ascent()) / 2);
        shareCanvas.drawText(inviteContent, inviteContentX, inviteContentY, tPaint);
    }

}

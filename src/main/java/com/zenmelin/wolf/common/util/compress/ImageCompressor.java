package com.zenmelin.wolf.common.util.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Image compression in the style of Luban: compress(src, outDir) returns a builder whose setters
 * chain, and asObservable does the work when subscribed.
 *
 * <p>The image is scaled down to fit within maxWidth x maxHeight (aspect ratio kept, never
 * enlarged), then JPEG/WEBP quality is lowered in steps until the file is at most maxSize KB or
 * the lowest quality is reached. A limit of 0 or less is not applied.
 */
public class ImageCompressor {

    /**
     * The gear in which the max width, height and size set here apply; the only gear
     * implemented, so other values behave the same.
     */
    private static final int CUSTOM_GEAR = 4;

    private static final int MAX_QUALITY = 100;
    private static final int MIN_QUALITY = 10;
    /**
     * Quality runs 100, 94, 88 down to 10: at most 15 re-encodes after the first.
     */
    private static final int QUALITY_STEP = 6;

    private final File source;
    private final File outDir;
    private String filename;
    private int maxSize;
    private int maxWidth;
    private int maxHeight;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int gear = CUSTOM_GEAR;

    private ImageCompressor(File source, File outDir) {
        this.source = source;
        this.outDir = outDir;
    }

    public static ImageCompressor compress(File source, File outDir) {
        return new ImageCompressor(source, outDir);
    }

    /**
     * Output name without extension; the extension follows the compress format. Without it the
     * current millis are used. The output may be the source file itself: it is read fully before
     * being written.
     */
    public ImageCompressor setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    /**
     * Upper bound of the output file in KB.
     */
    public ImageCompressor setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public ImageCompressor setGear(int gear) {
        this.gear = gear;
        return this;
    }

    /**
     * Emits the compressed file once, or an error if the source cannot be decoded or written.
     * Runs on the subscribing thread.
     */
    public Observable<File> asObservable() {
        // fromCallable defers the work until subscription; subscribeOn is needed to keep decoding
        // and writing off the main thread.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws IOException {
                return compressNow();
            }
        });
    }

    private File compressNow() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        // BitmapFactory leaves -1 in both fields for a missing or undecodable file.
        if (width <= 0 || height <= 0) {
            throw new IOException("cannot decode " + source.getAbsolutePath());
        }

        // Scale starts at 1 and only shrinks, so images are never enlarged. Example: 4000x3000
        // with max 1280x1280 gives 0.32, so 1280x960.
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = Math.min(scale, maxWidth / (float) width);
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, maxHeight / (float) height);
        }
        // The floor of 1 keeps a very thin image from rounding to a zero side.
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        // Sub-sampling by powers of two saves memory while the decoded size stays at least the
        // target; the exact size comes from the scaling below.
        int sampleSize = 1;
        // Example: for 4000x3000 to 1280x960 this stops at 2 (2000x1500), since 4 would give
        // 1000x750.
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        // Fresh options clear inJustDecodeBounds so this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source.getAbsolutePath());
        }
        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // createScaledBitmap may return the same object, which must not be recycled then.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = MAX_QUALITY;
        // Encoded bytes stay in memory so each quality can be tried without touching disk.
        bitmap.compress(compressFormat, quality, stream);
        // PNG ignores the quality, so only the lossy formats are retried.
        while (maxSize > 0 && compressFormat != Bitmap.CompressFormat.PNG
                && stream.size() > maxSize * 1024 && quality - QUALITY_STEP >= MIN_QUALITY) {
            // Example: maxSize 200 stops once the output is at most 204800 bytes, or at quality
            // 10.
            quality -= QUALITY_STEP;
            stream.reset();
            bitmap.compress(compressFormat, quality, stream);
        }
        // Nothing after this point reads the bitmap; only the encoded bytes are written.
        bitmap.recycle();

        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        // Without a filename, two calls in the same millisecond write the same file.
        String name = filename != null ? filename : String.valueOf(System.currentTimeMillis());
        File outFile = new File(outDir, name + getExtension());
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            stream.writeTo(out);
            out.flush();
        } finally {
            out.close();
        }
        return outFile;
    }

    /**
     * Any format other than PNG and JPEG gets .webp.
     */
    private String getExtension() {
        if (compressFormat == Bitmap.CompressFormat.PNG) {
            return ".png";
        } else if (compressFormat == Bitmap.CompressFormat.JPEG) {
            return ".jpg";
        }
        return ".webp";
    }
}

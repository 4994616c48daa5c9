// Stand-in for Luban (top.zibin.luban), not served: only the members this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Writes a smaller JPEG copy of each image into the target folder, one after another on a
 * background thread, and reports each result. Images at or under the ignoreBy size (KB), and those
 * the filter rejects, are reported as they are.
 */
public final class Luban {

    /** Longest side of a compressed copy, in pixels. */
    private static final int MAX_SIDE = 1920;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreBy = 100;
        private String targetDir;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            ignoreBy = sizeKb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            filter = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener compressListener) {
            listener = compressListener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            for (String path : paths) {
                report(main, OnCompressListener::onStart);
                WORKER.execute(() -> {
                    try {
                        File result = compress(path);
                        report(main, l -> l.onSuccess(result));
                    } catch (IOException | RuntimeException e) {
                        report(main, l -> l.onError(e));
                    }
                });
            }
        }

        private void report(Handler main, Consumer<OnCompressListener> call) {
            main.post(() -> {
                if (listener != null) {
                    call.accept(listener);
                }
            });
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if ((filter != null && !filter.apply(path)) || source.length() <= ignoreBy * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            int sample = 1;
            // The sample size doubles until the longer side fits within 1920 px. Luban picks its
            // sample size by its own width-to-height rules, so these copies can differ in size
            // from the library's.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } finally {
                bitmap.recycle();
            }
            // The pixels are stored as decoded; the copy keeps the original's orientation tag.
            String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
            // Luban turns the decoded pixels upright by the EXIF orientation before it compresses
            // them. This stub leaves the pixels unrotated and copies only the tag.
            if (orientation != null) {
                ExifInterface copy = new ExifInterface(target.getAbsolutePath());
                copy.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                copy.saveAttributes();
            }
            return target;
        }
    }
}

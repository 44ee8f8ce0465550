/*
 * Reads PNG assets from the folder given at construction and returns them either unscaled,
 * stretched to an exact size, or fitted into a square with their proportions kept. A missing or
 * undecodable file yields null rather than an exception.
 */
package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Loads the named images of an assets folder ("avatars/A02.png"), scaled; null when missing.
 */
public class BitmapLoader {
    private final String folder;

    public BitmapLoader(String folder) {
        this.folder = folder;
    }

    /**
     * The four ints are layout hints of the caller that loading does not need.
     */
    public BitmapLoader(String folder, int a, int b, int c, int d) {
        this(folder);
    }

    /**
     * Builds the path folder/name.png. The finally block closes the stream whether decoding
     * returns or throws, and any exception, including a missing asset, becomes null.
     */
    private Bitmap decode(Context ctx, String name) {
        try {
            InputStream in = ctx.getAssets().open(folder + "/" + name + ".png");
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The image scaled to width x height.
     */
    public Bitmap load(Context ctx, String name, int width, int height) {
        Bitmap bmp = decode(ctx, name);
        // A zero or negative size means no scaling, so the decoded bitmap is returned as is.
        if (bmp == null || width <= 0 || height <= 0) return bmp;
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * The image scaled to fit size x size, keeping its aspect ratio.
     */
    public Bitmap loadScaled(Context ctx, String name, int size) {
        Bitmap bmp = decode(ctx, name);
        if (bmp == null || size <= 0) return bmp;
        // The smaller ratio keeps both sides within size. A 200x100 image with size 50 gives scale
        // 0.25 and a 50x25 result. Math.max(1, …) keeps a very thin side from rounding to 0.
        float scale = Math.min((float) size / bmp.getWidth(), (float) size / bmp.getHeight());
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
    }
}

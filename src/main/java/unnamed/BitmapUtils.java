/*
 * Decodes bitmaps either from a file, scaled down to a requested size, or from a URL.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    /**
     * Decodes the image file scaled down by the largest power-of-two sample size that keeps it at
     * least as large as asked, in the given config.
     */
    public static Bitmap decodeSampledBitmap(int reqWidth, int reqHeight, String path, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // The sample size doubles while one more halving still meets both requested sizes. For a
        // 400x300 file and 100x100 requested, 2 gives 200x150, while 4 would give a height of 75,
        // so 2 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reads the image at the address, or null when it can't be had. Not for the main thread.
     */
    public static Bitmap decodeUrl(String url) {
        // try-with-resources closes the stream; any exception, from a malformed URL to an I/O
        // failure, becomes null.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

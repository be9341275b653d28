/*
 * Shrinks a picture file in three steps. It reads only the picture's bounds, decodes it at a
 * power-of-two downsample, and writes the bitmap as a JPEG at quality 80 to a new, uniquely named
 * file in the FileUtils folder.
 */
package com.ralnetor.ly_app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class PictureUtil {
    private static final int MAX_SIDE = 1280;

    /**
     * A smaller JPEG copy of the picture at path, at most MAX_SIDE pixels on its longer side.
     */
    public static File getAfterCompression(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles until the longer side fits. For example, 4000x3000 gives
        // 4000/2=2000, which is still too big, then 4000/4=1000, so the sample size is 4. An
        // undecodable file reports a size of -1, so the loop stays at 1, and the second decode
        // then returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        File out = new File(FileUtils.getPath("jpg"));
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            // The stream is closed and the bitmap freed even if compress throws.
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}

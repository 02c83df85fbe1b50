/*
 * Decodes images from files and writes a downscaled JPEG copy. compressBySampling first reads only
 * the source's bounds, lets calculateInSampleSize pick a power-of-two divisor from those bounds
 * and the requested size, then decodes at that reduced size and compresses into a file made by
 * FileUtil.createFile. After a successful decode the bitmap is recycled on every path, and each
 * failure returns null rather than throwing.
 */
package com.lormevio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片读取与按尺寸采样压缩。
 */
public class ImageUtil {

    /** 压缩后保存的JPEG质量 */
    private static final int JPEG_QUALITY = 90;

    /**
     * Decodes at full size with no sampling; the result is null when the file cannot be decoded.
     */
    public static Bitmap getImageBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * 按目标宽高计算采样率解码图片，再以JPEG写到destPath
     *
     * @return 压缩后的文件；源文件不存在或解码、写入失败时返回null
     */
    public static File compressBySampling(File srcFile, String destPath, int reqWidth, int reqHeight) {
        if (srcFile == null || !srcFile.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the divisor
        // is chosen before any memory is spent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        File destFile = FileUtil.createFile(destPath);
        if (destFile == null) {
            bitmap.recycle();
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
            return destFile;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 取不超过宽高比例的最大2的幂作为采样率；目标尺寸未知（&lt;=0）时不采样
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while both halved sides still meet the request: for 4000x3000 down to 1000x750
        // it goes 1, 2, 4 and stops before 8, since 4000 / 8 = 500 is below 1000.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}

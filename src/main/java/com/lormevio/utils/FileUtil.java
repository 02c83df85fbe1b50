/*
 * Resolves paths to File objects, creates files along with any missing parent directories, and
 * turns a picked image Uri into a filesystem path. Null or empty paths and failures give null or
 * false rather than exceptions.
 */
package com.lormevio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具：按路径取文件、创建文件、把相册返回的Uri转成图片文件路径。
 */
public class FileUtil {

    public static File getFileByPath(String filePath) {
        // Null or empty paths give null, which the other methods here check before touching the
        // file.
        return StringUtil.isNullOrEmpty(filePath) ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        // False for a null or empty path as well as for a file that is missing.
        return file != null && file.exists();
    }

    /**
     * 创建文件（连同不存在的上级目录）；已存在时直接返回；创建失败返回null
     */
    public static File createFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) {
            return null;
        }
        if (file.exists()) {
            return file;
        }
        File parent = file.getParentFile();
        // Parent is null for a bare file name, so no directory is made. A failed mkdirs returns
        // null before any file is attempted.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try {
            // createNewFile returns false if something appeared at the path after the exists()
            // check, and that case also becomes null.
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 把图片Uri转成本地文件路径：file://直接取路径，content://查媒体库的DATA列；取不到返回null
     */
    public static String uri2ImageFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme is queried for the media store's DATA column. The cursor may be null,
        // for example when no provider handles the Uri.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider lacks the DATA column, and the path
                // then stays null.
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
            // The cursor is closed once it is non-null, whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}

package com.dallezo.agentnotifier.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * Files of the chat attachments: cache directories, MIME types, paths and image compression.
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";

    private static final List<String> IMAGE_FORMATS = Arrays.asList("image/jpeg", "image/jpg", "image/png");
    private static final List<String> DOC_FORMATS = Arrays.asList("application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/plain");

    /** The largest width or height of a compressed image */
    private static final int MAX_IMAGE_SIZE = 1280;

    /**
     * @return the app's cache directory on the external storage when preferred and mounted, else the internal one
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File cacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir == null ? context.getCacheDir() : cacheDir;
    }

    /**
     * @return the sub directory of the cache directory, created when missing
     */
    public static File getOwnCacheDirectory(Context context, String subDir, boolean preferExternal) {
        File dir = new File(getCacheDirectory(context, preferExternal), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return the MIME type of a content/file URI or a path, null when unknown
     */
    public static String getMimeType(Context context, String uriOrPath) {
        if (uriOrPath.startsWith("content:")) {
            return context.getContentResolver().getType(Uri.parse(uriOrPath));
        }
        String extension = getFileExtension(context, uriOrPath);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : URLConnection.guessContentTypeFromName("file." + extension);
    }

    public static boolean isSupportedImageFormat(String mimeType) {
        return mimeType != null && IMAGE_FORMATS.contains(mimeType.toLowerCase());
    }

    public static boolean isSupportedDocFormat(String mimeType) {
        return mimeType != null && DOC_FORMATS.contains(mimeType.toLowerCase());
    }

    /**
     * @return the filesystem path of a file: or content: URI, null when it has none
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "No path for " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Scales the image down to {@link #MAX_IMAGE_SIZE} and writes it to the cache directory.
     *
     * @return the path of the compressed copy, or the source path when it cannot be decoded
     */
    public static String compressImage(Context context, String srcPath, String outFileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        File outFile = new File(getCacheDirectory(context, true), outFileName);
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(getFileExtension(context, outFileName))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(outFile)) {
            bitmap.compress(format, 80, out);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Cannot compress " + srcPath, e);
            return srcPath;
        } finally {
            bitmap.recycle();
        }
        return outFile.getPath();
    }

    /**
     * @return the extension of the path (without the dot), "" when it has none
     */
    public static String getFileExtension(Context context, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 || TextUtils.isEmpty(name.substring(dot + 1)) ? "" : name.substring(dot + 1).toLowerCase();
    }
}

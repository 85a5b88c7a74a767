package com.talsalio.h5lib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {

    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * From API 24 a content URI of this app's FileProvider, which other apps may be granted;
     * before that a file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, authority(context), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The asset's text, or "" when it cannot be read.
     */
    public static String readAssetAsString(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The file path behind a file URI, a URI of this app's FileProvider (its roots are those of
     * xml/file_paths) or a MediaStore content URI; null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (authority(context).equals(uri.getAuthority())) {
            List<String> segments = uri.getPathSegments();
            File root = "files".equals(segments.get(0)) ? context.getFilesDir() : Environment.getExternalStorageDirectory();
            return new File(root, TextUtils.join("/", segments.subList(1, segments.size()))).getAbsolutePath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 1 when the copy was written, else 0.
     */
    public static int copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src)) {
            return writeStreamToFile(in, dst);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes the stream to path, creating its directory. 1 on success, else 0.
     */
    public static int writeStreamToFile(InputStream in, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return 0;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}

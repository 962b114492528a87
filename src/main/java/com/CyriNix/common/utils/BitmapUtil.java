/*
 * Renders a view into a bitmap and writes bitmaps to the shared Pictures/CyriNix album through
 * MediaStore. On Android 10 and later the entry is inserted as pending with a relative path,
 * written, then published by clearing the pending flag. On older versions the file path is set
 * directly in DATA. A failed write deletes the inserted entry so no empty image is left behind.
 */
package com.CyriNix.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;

/**
 * 截取 View 为图片，保存图片到相册（MediaStore）
 */
public class BitmapUtil {

    /**
     * Created lazily without locking. getBitmap keeps no state, so the instance is only a shared
     * way to reach it.
     */
    private static BitmapUtil sInstance;

    public static BitmapUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapUtil();
        }
        return sInstance;
    }

    public Bitmap getBitmap(View view) {
        // Uses the view's current size, so the view must already be laid out. A zero width or
        // height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 存到相册的 Pictures/CyriNix，成功返回 true
     */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
        // The millisecond timestamp keeps file names distinct between saves.
        String name = "CyriNix_" + System.currentTimeMillis() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/CyriNix");
            // IS_PENDING keeps the entry hidden from other apps until the write below finishes.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        } else {
            // On older versions the album folder is created first, because the DATA path points
            // into it.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CyriNix");
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, name).getPath());
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        boolean saved;
        try (OutputStream out = cr.openOutputStream(uri)) {
            // A null stream or a failed compress counts as failure. PNG is lossless, so the
            // quality value 100 has no effect.
            saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            saved = false;
        }
        if (!saved) {
            // Removes the half-made entry so the album is not left with a broken image.
            cr.delete(uri, null, null);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            // Publishing step: clearing IS_PENDING makes the image visible. It is only needed on
            // versions where the flag was set.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            cr.update(uri, values, null, null);
        }
        return true;
    }
}

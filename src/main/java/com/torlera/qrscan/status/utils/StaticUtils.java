package com.torlera.qrscan.status.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StaticUtils {
    /**
     * Preview size asked of the camera; the nearest size it supports is used.
     */
    public static final int WIDTH = 1600;
    public static final int HEIGHT = 1024;

    /**
     * Writes the scan thumbnail as a JPEG in the app's files and returns its path, or "" when there
     * is no bitmap or it cannot be written.
     */
    public static String saveToLocalAndGetPath(Context context, Bitmap bitmap) {
        if (bitmap == null) return "";
        File file = new File(context.getFilesDir(), "scan_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Wraps ContextCompat.checkSelfPermission so that callers get the grant state as an int to compare
 * with PackageManager.PERMISSION_GRANTED.
 */
package com.torlera.qrscan.status.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class RuntimePermissionUtils {
    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the given permission.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

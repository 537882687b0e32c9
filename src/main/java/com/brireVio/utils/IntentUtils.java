/*
 * Picks the PendingIntent flag: FLAG_IMMUTABLE from Android 12 (S) onward whatever the argument,
 * otherwise FLAG_UPDATE_CURRENT for false and FLAG_CANCEL_CURRENT for true.
 */
package com.brireVio.utils;

import android.app.PendingIntent;
import android.os.Build;

public class IntentUtils {
    public static int getPendingFlag(Boolean immutable) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
           return PendingIntent.FLAG_IMMUTABLE;
        }
        int  PENDING_FLAG;
        // Reached only below S, where a null argument throws NullPointerException on unboxing.
        if (!immutable) {
            PENDING_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            PENDING_FLAG = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        return PENDING_FLAG;
    }
}

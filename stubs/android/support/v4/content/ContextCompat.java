/*
 * Stand-in for the old support library's ContextCompat, which stripe-android 9.3.5 (its 3DS2 device
 * data, its card fields) calls (the old com.android.support artifacts clash with androidx): the
 * members it calls, handing on to androidx's ContextCompat.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat {

    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}

/*
 * Stand-in for the old support library's DrawableCompat, which stripe-android 9.3.5's card fields
 * call to tint their icons (the old com.android.support artifacts clash with androidx): the members
 * it calls, handing on to androidx's DrawableCompat.
 */
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    private DrawableCompat() {
    }

    public static Drawable wrap(Drawable drawable) {
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
    }

    public static Drawable unwrap(Drawable drawable) {
        return androidx.core.graphics.drawable.DrawableCompat.unwrap(drawable);
    }

    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}

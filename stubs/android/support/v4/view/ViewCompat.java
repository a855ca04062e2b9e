/*
 * Stand-in for the old support library's ViewCompat, which graphview 4.2.2 calls (the old
 * com.android.support artifacts clash with androidx): the one member it calls, handing on to View.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}

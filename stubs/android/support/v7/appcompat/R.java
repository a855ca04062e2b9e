/*
 * Stand-in for the old support library's appcompat R, whose one attribute stripe-android 9.3.5's
 * StripeEditText reads (the old com.android.support artifacts clash with androidx): androidx's id.
 */
package android.support.v7.appcompat;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int editTextStyle = androidx.appcompat.R.attr.editTextStyle;

        private attr() {
        }
    }
}

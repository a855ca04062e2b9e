/*
 * Stand-in for the old support library's AppCompatActivity, which stripe-android 9.3.5's activities
 * (its payment result relay) extend (the old com.android.support artifacts clash with androidx):
 * androidx's own.
 */
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}

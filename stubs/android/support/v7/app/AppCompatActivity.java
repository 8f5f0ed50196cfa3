// Replacement for the AppCompat library's AppCompatActivity (not served by any reachable
// registry): the app only needs a FragmentActivity (getSupportFragmentManager), so it is one.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * No getSupportActionBar here, unlike AppCompat's activity.
 */
public class AppCompatActivity extends FragmentActivity {
}

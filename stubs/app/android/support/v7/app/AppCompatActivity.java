// Stand-in for the Android support library's AppCompatActivity, which only Google's
// repository serves: a plain android.app.Activity that adds nothing.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

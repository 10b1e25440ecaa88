// Stand-in for the Android Support Library's AppCompatActivity (not served): a plain framework Activity,
// deliberately not a FragmentActivity so Glide takes its framework-fragment path.
package android.support.v7.app;

public class AppCompatActivity extends android.app.Activity {
}

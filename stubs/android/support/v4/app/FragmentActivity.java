// Stand-in for the Android Support Library's FragmentActivity (not served): a framework Activity whose
// support FragmentManager wraps the framework one.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}

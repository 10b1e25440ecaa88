// Stand-in for the Android Support Library's v4 Fragment (not served): a framework fragment,
// hosted by the Activity's own framework FragmentManager.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}

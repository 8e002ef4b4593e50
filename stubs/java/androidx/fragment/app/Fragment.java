// Stand-in for AndroidX's Fragment (androidx.fragment.app.Fragment, an AAR): the fragment errors only
// carry one, so it has no members.
package androidx.fragment.app;

public class Fragment {
}

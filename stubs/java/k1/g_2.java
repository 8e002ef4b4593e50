// Stand-in for Jetpack Ink's in-progress stroke id (androidx.ink.authoring.InProgressStrokeId, R8-named k1.g_2):
// only the members this project calls. Each instance is its own id.
package k1;

public final class g_2 {
    public g_2() {
    }
}

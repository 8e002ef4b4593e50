// Stand-in for Jetpack Ink's brush out-of-range handling (renamed brushes.Flag): only the members this project calls.
package brushes;

public enum Flag {
    clamp
}

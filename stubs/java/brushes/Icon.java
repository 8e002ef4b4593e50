// Stand-in for Jetpack Ink's brush texture size units (renamed brushes.Icon): only the members this project calls.
package brushes;

public enum Icon {
    stamp
}

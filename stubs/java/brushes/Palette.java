// Stand-in for Jetpack Ink's brush behaviour targets (renamed brushes.Palette): only the members this project calls.
package brushes;

public enum Palette {
    size, rotation, widthScale
}

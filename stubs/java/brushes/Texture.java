// Stand-in for Jetpack Ink's brush texture wrap modes (renamed brushes.Texture): only the members this project calls.
package brushes;

public enum Texture {
    tiled
}

// Stand-in for Jetpack Ink's brush binary node operations (renamed brushes.Operation): only the members this project calls.
package brushes;

public enum Operation {
    multiply
}

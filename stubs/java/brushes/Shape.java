// Stand-in for Jetpack Ink's brush behaviour input sources (renamed brushes.Shape): only the members this project calls.
package brushes;

public enum Shape {
    time, tilt, orientation, pressure, direction, distance, speed
}

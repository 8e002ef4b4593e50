// Stand-in for a map event the maps plugin passes on to its EventConsumer: only the type.
package app.camera;

public class MapEvent {
}

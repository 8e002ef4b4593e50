// Stand-in for the Flutter embedding's Play Store deferred component manager
// (io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager): only held.
package io.flutter.embedding.engine.deferredcomponents;

/**
 * Empty: Flutter's manager installs deferred components through Play.
 */
public class PlayStoreDeferredComponentManager {
}

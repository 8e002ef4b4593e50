// Stand-in for CameraX's camera compatibility identifier (renamed app.support.CompatId): CameraIdentifier
// only compares, hashes and prints it, so it has no members of its own.
package app.support;

public final class CompatId {
}

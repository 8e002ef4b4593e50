// Stand-in for CameraX's Quirk marker interface: only the members this project calls (none).
package cameraimpl;

public interface Quirk {
}

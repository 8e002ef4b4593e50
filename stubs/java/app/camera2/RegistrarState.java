// Stand-in for the camera plugin's registrar flags (renamed app.camera2.RegistrarState).
package app.camera2;

public final class RegistrarState {
    /** Set once the host APIs are set up. */
    public boolean initialized;
}

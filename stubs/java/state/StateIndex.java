// Stand-in for the state switch map of the encoder and of CameraX's runtime (renamed state.StateIndex): only
// the members this project calls. States are numbered from 1; their index is numbered from 0.
package state;

public final class StateIndex {
    public static int indexOf(int state) {
        return state - 1;
    }
}

// Stand-in for the encoder state switch map (renamed state.StateIndex): only the members this project
// calls. Encoder states are numbered from 1; their index is numbered from 0.
package state;

public final class StateIndex {
    public static int indexOf(int state) {
        return state - 1;
    }
}

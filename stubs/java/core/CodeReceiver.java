// Stand-in for a library callback that receives a code (renamed core.CodeReceiver): only the members
// this project calls.
package core;

public interface CodeReceiver {
    void receive(int code, int index);
}

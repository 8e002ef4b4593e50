// Stand-in for a library callback holding one pending action: only the members this project calls.
package callbacks;

public class Callback {
    public Runnable pending;
}

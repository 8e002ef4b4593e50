// Stand-in for a library registry entry: a plain stand-in, dispose is a no-op.
package registry;

public class RegisteredEntry {
    public void dispose() {
    }
}

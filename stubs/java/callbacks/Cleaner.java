// Stand-in for a library cleaner: a plain stand-in, its cleanup is a no-op.
package callbacks;

public class Cleaner {
    public static void clean(Cleaner cleaner) {
    }
}

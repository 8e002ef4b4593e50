// Stand-in for the web view plugin's completion callback of a Flutter API call (kind 6:
// postMessage): counts the replies and the failed ones.
package v4;

public final class ReplyCounter {
    public final int kind;
    public int replies;
    public int failures;

    public ReplyCounter(int kind) {
        this.kind = kind;
    }
}

// Stand-in for a library interface (renamed concurrent.AsyncSource): only the members this project calls.
package concurrent;

public interface AsyncSource {
    String v();
}

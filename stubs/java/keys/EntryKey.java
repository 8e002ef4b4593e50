// Stand-in for a catalog entry key (renamed keys.EntryKey): each instance is its own key.
package keys;

public final class EntryKey {
}

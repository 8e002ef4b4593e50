// Stand-in for the sign-in scope set (scopes.ScopeSet): a set of scopes made with its initial capacity.
package scopes;

import java.util.HashSet;

import com.google.android.gms.common.api.Scope;

public final class ScopeSet extends HashSet<Scope> {
    public ScopeSet(int capacity) {
        super(capacity);
    }
}

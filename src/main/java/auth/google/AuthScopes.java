/*
 * Holds a shared scope set that class initialization fills with the profile and email scopes.
 */
package auth.google;

import com.google.android.gms.common.api.Scope;

import scopes.ScopeSet;

public abstract class AuthScopes {
    public static final ScopeSet defaultScopes = new ScopeSet(3);

    static {
        defaultScopes.add(new Scope(1, "profile"));
        defaultScopes.add(new Scope(1, "email"));
    }

}

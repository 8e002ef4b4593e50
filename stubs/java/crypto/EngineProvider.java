// Stand-in for Tink's engine policy (renamed crypto.EngineProvider): creates a JCE engine for an algorithm.
package crypto;

import java.security.GeneralSecurityException;

public interface EngineProvider {
    Object create(String algorithm) throws GeneralSecurityException;
}

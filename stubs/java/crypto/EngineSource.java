// Stand-in for Tink's engine wrapper (renamed crypto.EngineSource), handed in by the crypto library: creates a
// JCE engine (Cipher, Mac, ...) of one type from the given provider, or the default one when null.
package crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

public interface EngineSource {
    Object create(String algorithm, Provider provider) throws GeneralSecurityException;
}

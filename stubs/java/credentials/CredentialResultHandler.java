// Stand-in for a credentials-library result handler (renamed credentials.CredentialResultHandler): only the members this project calls.
package credentials;

public interface CredentialResultHandler {
}

// Stand-in for a credentials-library success handler (renamed credentials.CredentialSuccessHandler): only the members this project calls.
package credentials;

public interface CredentialSuccessHandler {
}

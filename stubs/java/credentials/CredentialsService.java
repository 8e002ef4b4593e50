// Stand-in for Play services' identity credentials service (renamed credentials.CredentialsService).
package credentials;

public interface CredentialsService {
}

// Stand-in for androidx.credentials' request parsing failure: only the members this project calls.
package credentialerrors;

public class RequestParseException extends Exception {
}

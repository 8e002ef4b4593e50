// Stand-in for the credentials library's launch failure: only the members this project calls.
package errors;

public class LaunchException extends Exception {
    public LaunchException(String message) {
        super(message);
    }
}

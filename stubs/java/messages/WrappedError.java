// Stand-in for the maps plugin's Pigeon error: a code, message and details for Dart.
package messages;

public class WrappedError extends RuntimeException {
    public final String code;
    public final Object details;

    public WrappedError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}

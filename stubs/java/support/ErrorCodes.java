// Stand-in for Geolocator's error codes (renamed support.ErrorCodes): only the members this project calls.
// Plain stand-in: the code and description are the number itself.
package support;

public final class ErrorCodes {
    public static String toCode(int code) {
        return String.valueOf(code);
    }

    public static String toDescription(int code) {
        return String.valueOf(code);
    }
}

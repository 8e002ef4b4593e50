// Stand-in for the Pigeon-generated error wrapping of the bundled Flutter plugins: an error as the
// list Dart reads, [code, message, details].
package pigeon;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import messages.WrappedError;

public final class PigeonWrapper {
    public static ArrayList<Object> wrapError(Throwable error) {
        if (error instanceof WrappedError) {
            WrappedError wrapped = (WrappedError) error;
            return new ArrayList<>(Arrays.asList(wrapped.code, wrapped.getMessage(), wrapped.details));
        }
        return new ArrayList<>(Arrays.asList(error.getClass().getSimpleName(), error.toString(), Log.getStackTraceString(error)));
    }
}

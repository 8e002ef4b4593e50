// Stand-in for Sentry's entry point: only its R8-named static f, which deletes an old cache directory.
package io.sentry;

import java.io.File;

public final class Sentry {
    private Sentry() {
    }

    /** Deletes the file, or the directory and all it holds. */
    public static void f(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) f(child);
        }
        file.delete();
    }
}

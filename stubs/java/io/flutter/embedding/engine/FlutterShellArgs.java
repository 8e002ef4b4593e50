// Stand-in for the Flutter embedding's engine start-up arguments
// (io.flutter.embedding.engine.FlutterShellArgs): only the members this project calls.
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.List;

public class FlutterShellArgs {
    private final List<String> args = new ArrayList<>();

    public String[] toArray() {
        // Always empty: no arguments are ever added.
        return args.toArray(new String[0]);
    }
}

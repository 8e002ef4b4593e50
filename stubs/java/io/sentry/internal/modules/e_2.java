// Stand-in for Sentry's modules loader (R8 name io.sentry.internal.modules.e_2; a = load the modules once).
package io.sentry.internal.modules;

import java.util.Map;
import java.util.TreeMap;

public class e_2 {
    private final Map<String, String> source;
    public Map<String, String> modules;

    public e_2(Map<String, String> source) {
        this.source = source;
    }

    public void a() {
        if (modules == null) modules = new TreeMap<>(source);
    }
}

// Stand-in for Sentry's integration and package registry (io.sentry.SentryIntegrationPackageStorage): only
// the members this project calls.
package io.sentry;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SentryIntegrationPackageStorage {
    private static final SentryIntegrationPackageStorage INSTANCE = new SentryIntegrationPackageStorage();

    public final Set<String> integrations = new CopyOnWriteArraySet<>();
    /** Versions by package name. */
    public final Map<String, String> packages = new ConcurrentHashMap<>();

    public static SentryIntegrationPackageStorage getInstance() {
        return INSTANCE;
    }

    public void addIntegration(String integration) {
        integrations.add(integration);
    }

    public void addPackage(String name, String version) {
        packages.put(name, version);
    }

    /** Whether Sentry's own packages were recorded with more than one version; logged when so. */
    public boolean checkForMixedVersions(ILogger logger) {
        // Recorded versions are compared only with each other here, whereas Sentry's check
        // compares each Sentry package's version with the core SDK's own version.
        Set<String> versions = new TreeSet<>();
        for (Map.Entry<String, String> entry : packages.entrySet()) {
            if (entry.getKey().startsWith("maven:io.sentry:")) {
                versions.add(entry.getValue());
            }
        }
        if (versions.size() > 1) {
            logger.h(SentryLevel.ERROR, "The Sentry SDK has been configured with mixed versions: %s", versions);
            return true;
        }
        return false;
    }
}

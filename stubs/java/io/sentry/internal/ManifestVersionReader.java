// Stand-in for Sentry's io.sentry.internal.ManifestVersionReader: only the members this project calls.
package io.sentry.internal;

import io.sentry.util.AutoClosableReentrantLock;

public final class ManifestVersionReader {
    /** The shared instance, created on first use under staticLock. */
    public static volatile ManifestVersionReader INSTANCE;
    public static final AutoClosableReentrantLock staticLock = new AutoClosableReentrantLock();

    /** Whether the manifests were scanned. */
    public volatile boolean hasManifestBeenRead;
    public final AutoClosableReentrantLock lock = new AutoClosableReentrantLock();
}

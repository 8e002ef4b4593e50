// Stand-in for Sentry's version detector (io.sentry.IVersionDetector).
package io.sentry;

public interface IVersionDetector {
    /** Whether Sentry packages of mixed versions are in use. */
    boolean checkForMixedVersions();
}

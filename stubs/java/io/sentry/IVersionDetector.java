// Stand-in for Sentry's version detector (io.sentry.IVersionDetector, R8 method name).
package io.sentry;

public interface IVersionDetector {
    /** Whether Sentry packages of mixed versions are in use. */
    boolean m();
}

// Stand-in for Sentry's transaction options (io.sentry.TransactionOptions, R8 field names): only the members this project calls.
package io.sentry;

public class TransactionOptions {
    public Object q;
    public boolean f;
}

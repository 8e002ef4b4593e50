// Stand-in for Sentry's session (io.sentry.Session, R8 field names): only the members this project calls.
package io.sentry;

import java.util.Date;

public class Session {
    /** Start time. */
    public Date a;
}

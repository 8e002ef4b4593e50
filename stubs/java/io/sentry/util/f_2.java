// Stand-in for a Sentry lazy-value factory (R8 name io.sentry.util.f_2): only the members this project calls.
package io.sentry.util;

public interface f_2 {
    Object e();
}

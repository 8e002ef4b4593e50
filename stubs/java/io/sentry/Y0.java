// Stand-in for a Sentry type (R8 name io.sentry.Y0): only the members this project calls.
package io.sentry;

public class Y0 {
}

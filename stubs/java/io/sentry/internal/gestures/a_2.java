// Stand-in for Sentry's gesture target type (R8 name a_2): only the constants this project uses.
package io.sentry.internal.gestures;

public enum a_2 {
    CLICKABLE,
    SCROLLABLE
}

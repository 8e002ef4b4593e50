// Stand-in for a Sentry protocol value created on first use (R8 name io.sentry.protocol.c_2).
package io.sentry.protocol;

public final class c_2 {
}

// Stand-in for Sentry's feedback options (io.sentry.SentryFeedbackOptions, R8 field names): only the members this project calls.
package io.sentry;

public class SentryFeedbackOptions {
    /** Button text once a screenshot is chosen. */
    public String u;
    /** Message shown when the screenshot is too large. */
    public String v;
}

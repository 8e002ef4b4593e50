// Stand-in for Sentry's breadcrumb (io.sentry.Breadcrumb): only the members this project calls. Breadcrumbs
// order by time.
package io.sentry;

public final class Breadcrumb implements Comparable<Breadcrumb> {
    public final long timestampMillis;
    public final String category;
    public final String message;

    public Breadcrumb(long timestampMillis, String category, String message) {
        this.timestampMillis = timestampMillis;
        this.category = category;
        this.message = message;
    }

    @Override
    public int compareTo(Breadcrumb other) {
        return Long.compare(timestampMillis, other.timestampMillis);
    }
}

// Stand-in for a duration unit that wraps a java.util.concurrent.TimeUnit: only the members this project calls.
package timeunits;

import java.util.concurrent.TimeUnit;

public final class TimeUnitHolder {
    public final TimeUnit timeUnit;

    public TimeUnitHolder(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }
}

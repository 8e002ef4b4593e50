// Stand-in for Sentry's JSON conversion helpers (R8 name io.sentry.util.e_2): only the members this project calls.
package io.sentry.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerArray;

public final class e_2 {
    public static List<Object> a(AtomicIntegerArray array) {
        List<Object> values = new ArrayList<>(array.length());
        for (int index = 0; index < array.length(); index++) {
            values.add(array.get(index));
        }
        return values;
    }

    public static Map<String, Object> b(Calendar calendar) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("year", calendar.get(Calendar.YEAR));
        fields.put("month", calendar.get(Calendar.MONTH));
        fields.put("dayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
        fields.put("hourOfDay", calendar.get(Calendar.HOUR_OF_DAY));
        fields.put("minute", calendar.get(Calendar.MINUTE));
        fields.put("second", calendar.get(Calendar.SECOND));
        return fields;
    }
}

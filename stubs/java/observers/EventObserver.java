// Stand-in for a library event observer (renamed observers.EventObserver).
package observers;

import events.Event;

public interface EventObserver {
    void onEvent(Event event);
}

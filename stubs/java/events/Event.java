// Stand-in for a library event (renamed events.Event).
package events;

public class Event {
}

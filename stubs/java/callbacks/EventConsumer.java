// Stand-in for a library consumer of render and camera-surface events: only the members this project calls.
package callbacks;

public interface EventConsumer {
    void accept(Object value);
}

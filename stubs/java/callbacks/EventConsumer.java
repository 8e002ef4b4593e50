// Stand-in for a library consumer of render events: only the members this project calls (none).
package callbacks;

public interface EventConsumer {
}

// Stand-in for androidx.graphics' buffer-renderer content strategy type: only the members this project calls.
package bufferrender;

public interface PreservationStrategy {
}

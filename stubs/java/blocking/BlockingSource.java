// Stand-in for the library object a blocking coroutine call works on: TaskRunner only passes it on.
package blocking;

public class BlockingSource {
}

// Stand-in for a library queue of pending actions: only the members this project calls.
package queue;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
    public final List<Object> pending = new ArrayList<>();
    public Object current;
}

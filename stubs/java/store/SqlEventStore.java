// Stand-in for Datatransport's SQLite event store (renamed store.SqlEventStore): only the members this
// project calls. A critical section runs at once, under the store's lock.
package store;

public class SqlEventStore {
    public void runCriticalSection(Runnable section) {
        // Datatransport's SQLite event store runs a critical section inside a database
        // transaction; this stub only holds the object's monitor.
        synchronized (this) {
            section.run();
        }
    }
}

// Plain stand-in for Datatransport's event store operation task (renamed tasks.StoreTask): only the
// members this project calls. The database work a kind selects is not shown by the callers, so run()
// does nothing here.
package tasks;

import store.SqlEventStore;

public final class StoreTask implements Runnable {
    private final SqlEventStore store;
    private final int kind;

    public StoreTask(SqlEventStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}

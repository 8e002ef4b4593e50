// Plain stand-in for Datatransport's uploader (renamed upload.Uploader): only the members this project
// calls. Uploading sends events to a remote backend, so upload(...) does nothing here.
package upload;

import android.content.Context;

import store.SqlEventStore;
import transport.DeliveryContext;

public class Uploader {
    public Context context;
    public SqlEventStore eventStore;
    /** Guard whose critical sections serialize store access. */
    public Object guard;
    public WorkScheduler workScheduler;

    public void upload(DeliveryContext context, int attempt) {
    }
}

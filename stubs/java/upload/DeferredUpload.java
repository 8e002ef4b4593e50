// Stand-in for Datatransport's deferred-upload step (renamed upload.DeferredUpload): only the members
// this project calls. It schedules the upload's next attempt for later.
package upload;

import transport.DeliveryContext;

public final class DeferredUpload implements Runnable {
    private final Uploader uploader;
    private final DeliveryContext context;
    private final int attempt;

    public DeferredUpload(Uploader uploader, DeliveryContext context, int attempt) {
        this.uploader = uploader;
        this.context = context;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        uploader.workScheduler.schedule(context, attempt + 1, false);
    }
}

// Plain stand-in for Datatransport's upload work scheduler (renamed upload.WorkScheduler): only the
// members this project calls. Scheduling goes to the system job scheduler, a service, so it does
// nothing here.
package upload;

import transport.DeliveryContext;

public class WorkScheduler {
    public void schedule(DeliveryContext context, int attempt, boolean force) {
    }
}

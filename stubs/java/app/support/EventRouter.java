// Stand-in for a camera2 capture event router (renamed app.support.EventRouter): only the members this project calls.
package app.support;

import app.capture.SessionEvent;
import app.response.DescribeConfigResponse;

public interface EventRouter {
    void routeSessionEvent(Object id, SessionEvent event);

    void routeResult(Object id, DescribeConfigResponse response);
}

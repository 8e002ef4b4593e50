// Stand-in for a camera library slot holding one processing request (TaskRunner names it without
// an import, so it sits in app.tasks): only the members this project calls.
package app.tasks;

public class RequestSlot {
    public Object request;
}

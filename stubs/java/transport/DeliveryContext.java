// Stand-in for Datatransport's transport context (renamed transport.DeliveryContext): only the members
// this project calls.
package transport;

public class DeliveryContext {
}

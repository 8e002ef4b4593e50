// Stand-in for Play services' GoogleApiAvailabilityLight (renamed playservices.PlayServicesCheckerBase): the
// lowest Play services version the client library needs.
package playservices;

public class PlayServicesCheckerBase {
    public static final int MIN_VERSION_CODE = 12451000;
}

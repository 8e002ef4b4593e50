// Stand-in for a bundled library's defaults singleton (renamed shared.ProfileDefaults): only the members this project calls.
package shared;

public final class ProfileDefaults {
    public static final ProfileDefaults instance = new ProfileDefaults();

    private ProfileDefaults() {
    }
}

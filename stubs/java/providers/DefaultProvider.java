// Stand-in for the value the bundled libraries' supplier builds for any other kind (renamed
// providers.DefaultProvider): only the members this project calls, its constructor.
package providers;

public final class DefaultProvider {
}

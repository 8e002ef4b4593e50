// Stand-in for the bundled graphics library's shared mesh specification (renamed mesh.MeshSpecHolder): only the
// members this project calls. The spec is the one media.profiles.ProfileSupplier's kind 25 builds, made on first use.
package mesh;

import kotlin.Lazy;
import kotlin.LazyKt;
import media.profiles.ProfileSupplier;

public final class MeshSpecHolder {
    public static final Lazy specLazy = LazyKt.lazy(new ProfileSupplier(25));

    private MeshSpecHolder() {
    }
}

// Stand-in for CameraX's BackportedFixQuirk (R8-shortened member): only the members this project calls.
// a is the lazy its kind-0 supplier (media.profiles.ProfileSupplier) fills.
package androidx.camera.core.internal.compat.quirk;

import kotlin.Lazy;
import kotlin.LazyKt;
import media.profiles.ProfileSupplier;

public abstract class BackportedFixQuirk {
    public static final Lazy a = LazyKt.lazy(new ProfileSupplier(0));
}

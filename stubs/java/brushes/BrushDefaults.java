// Stand-in for the bundled ink library's brush defaults (renamed brushes.BrushDefaults): only the members this
// project calls. defaultCoat is the width behaviour media.profiles.ProfileSupplier's kind 10 builds, made on first use.
package brushes;

import kotlin.Lazy;
import kotlin.LazyKt;
import media.profiles.ProfileSupplier;

public final class BrushDefaults {
    public static final Lazy defaultCoat = LazyKt.lazy(new ProfileSupplier(10));
    /** The family id; stock families have none. */
    public static final String defaultStyle = "";
    /** The client id of the stamp texture. */
    public static final String defaultText = "stamp";

    private BrushDefaults() {
    }
}

// Stand-in for CameraX's quirk settings: only the members this project calls.
package cameraimpl;

import java.util.Set;

public final class QuirkSettings {
    private final boolean defaultQuirksEnabled;
    private final Set<Class<?>> forceEnabled;
    private final Set<Class<?>> forceDisabled;

    public QuirkSettings(boolean defaultQuirksEnabled, Set<Class<?>> forceEnabled, Set<Class<?>> forceDisabled) {
        this.defaultQuirksEnabled = defaultQuirksEnabled;
        this.forceEnabled = forceEnabled;
        this.forceDisabled = forceDisabled;
    }
}

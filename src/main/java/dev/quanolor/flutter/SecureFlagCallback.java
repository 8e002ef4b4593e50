/*
 * Forwards a Boolean to the plugin's secureWindows controller for a fixed flag. A null argument
 * reaches setFlag as a request to clear that flag's override.
 */
package dev.quanolor.flutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SecureFlagCallback implements Function1 {
    public final QuanoLorPlugin owner;
    public final int flag;

    public SecureFlagCallback(QuanoLorPlugin owner, int flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object p1) {
        var enabled = (Boolean) p1;
        owner.secureWindows.setFlag(flag, enabled);
        return Unit.INSTANCE;
    }
}

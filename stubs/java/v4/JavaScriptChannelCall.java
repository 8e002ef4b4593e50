// Stand-in for the web view plugin's JavaScript channel: the Pigeon registrar it posts messages
// through (the messenger, and the instance manager that knows each instance's identifier).
package v4;

import io.flutter.plugin.common.BinaryMessenger;

public class JavaScriptChannelCall {
    public final Registrar pigeonRegistrar;

    public JavaScriptChannelCall(Registrar pigeonRegistrar) {
        this.pigeonRegistrar = pigeonRegistrar;
    }

    public static final class Registrar {
        public final InstanceManager instanceManager;
        public final BinaryMessenger binaryMessenger;

        public Registrar(InstanceManager instanceManager, BinaryMessenger binaryMessenger) {
            this.instanceManager = instanceManager;
            this.binaryMessenger = binaryMessenger;
        }
    }

    /** The identifier Dart knows an instance by, or null for an unregistered one. */
    public interface InstanceManager {
        Long identifierFor(Object instance);
    }
}

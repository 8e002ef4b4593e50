// Stand-in for the camera plugin's main-thread Observer call (a kind class; kind 1): sends the observed
// value to Dart as Pigeon's Observer.onChanged, through the registrar's messenger and codec.
package app.camera2;

import app.render.RenderPipeline;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import java.util.ArrayList;
import java.util.Collections;

public final class ObserverChangedCall implements Runnable {
    public static final String ON_CHANGED = "dev.flutter.pigeon.camera_android_camerax.Observer.onChanged";

    private final int kind;
    private final Object observer;
    private final Object value;

    public ObserverChangedCall(int kind, Object observer, Object value) {
        this.kind = kind;
        this.observer = observer;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        RenderPipeline registrar = ((LifecycleObserver) observer).binding.pipeline;
        BinaryMessenger messenger = (BinaryMessenger) registrar.getHandlerThread();
        MessageCodec<Object> codec = (MessageCodec<Object>) registrar.createCodec();
        // Pigeon sends the observer instance along with the value and takes a reply; here only the
        // value goes, with no reply.
        messenger.send(ON_CHANGED, codec.encodeMessage(new ArrayList<>(Collections.singletonList(value))));
    }
}

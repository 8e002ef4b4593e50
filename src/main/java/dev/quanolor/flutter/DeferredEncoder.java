package dev.quanolor.flutter;

import kotlin.jvm.functions.Function0;

public final class DeferredEncoder implements Function0 {
    public final int kind;
    public final Object target;
    public final long token;

    public DeferredEncoder(Object target, int kind, long token) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        // kind 0 reports whether the selection's generation has moved past token, meaning the request is
        // stale. Other kinds use token as a native handle, adding the session's handle when a
        // session is given.
        switch (kind) {
            case 0:
                return ((SourceSelection) target).getGeneration().get() != token;
            default: {
                var session = (AnnotationSession) target;
                var handle = token;
                return session == null ? NativeCore.INSTANCE.encode(handle) : NativeCore.INSTANCE.encodeAnnotationObjects(session.getNativeHandle(), handle);
            }
        }
    }
}

package dev.quanolor.flutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectionUpdateCallback implements Function1 {
    public final long token;
    public final TextSelectionController owner;

    public SelectionUpdateCallback(long token, TextSelectionController owner) {
        this.token = token;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        var result = (D4.j_2) p1;
        var owner = this.owner;

        // A result for an older request is ignored, with no state change and no onChanged call.
        if (token != owner.selectionToken) return Unit.INSTANCE;

        final var outcome = result.a;
        final var failure = D4.j_2.a(outcome);

        final var onChanged = owner.onChanged;
        // A null failure means outcome is a TokenRange. The state becomes selected only with text
        // and at least one box.
        if (failure == null) {
            var value = ((TokenRange) outcome);
            owner.range = value;
            owner.boxes = value.boxes;
            owner.state = value.hasText && !value.boxes.isEmpty() ? "selected" : "empty";
            onChanged.invoke();
        } else {
            owner.range = null;
            owner.boxes = E4.w_2.a;
            owner.state = "idle";
            owner.failed = true;
            onChanged.invoke();
        }

        return Unit.INSTANCE;
    }
}

/*
 * Applies a finished selection lookup to its SourceSelection. The result is used only if the
 * callback's token still equals the selection's request serial, so a result from an older request
 * is dropped.
 */
package dev.quanolor.flutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectionUpdateCallback implements Function1<Object, Unit> {
    public final long token;
    public final SourceSelection owner;

    public SelectionUpdateCallback(long token, SourceSelection owner) {
        this.token = token;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Object p1) {
        var result = (kotlin.Result) p1;

        // A newer request has changed the serial, so this result is ignored and nothing is
        // notified.
        if (token != owner.getRequestSerial()) return Unit.INSTANCE;

        final var outcome = SourceTextJobKt.resultValue(result);
        final var failure = SourceTextJobKt.resultFailure(result);

        final var onChanged = owner.getOnChanged();
        if (failure == null) {
            var value = ((TokenRange) outcome);
            owner.setRange(value);
            owner.setResults(value.boxes);
            // "selected" requires both text and at least one box. Otherwise the state is "empty."
            owner.setState(value.hasText && !value.boxes.isEmpty() ? "selected" : "empty");
            onChanged.invoke();
        } else {
            owner.setRange(null);
            owner.setResults(kotlin.collections.CollectionsKt.emptyList());
            owner.setState("idle");
            owner.setErrored(true);
            onChanged.invoke();
        }

        return Unit.INSTANCE;
    }
}

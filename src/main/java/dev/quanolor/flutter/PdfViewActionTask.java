/*
 * Runs one EditorView action chosen by kind as a no-argument function. The actions read the text
 * style as JSON, invalidate the stroke view, commit pending input, snapshot a SourceTextAuthority,
 * return the native handle, or invalidate and refresh the overlay. Any throwable passes through
 * rethrow without being wrapped.
 */
package dev.quanolor.flutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PdfViewActionTask implements Function0 {
    public final int kind;
    public final EditorView owner;

    public PdfViewActionTask(EditorView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                case 0:
                    return new JSONObject(NativeCore.INSTANCE.textStyle(owner.nativeHandle));
                case 1:
                    owner.strokeView.invalidate();
                    return Unit.INSTANCE;
                // Commits pending input and returns a checkpoint string, or null when nothing was
                // committed.
                case 2: {
                    JSONArray selection;
                    String checkpoint = null;
                    var controller = owner;
                    // A handle of 0 means no native editor exists, so nothing is committed and
                    // null is returned.
                    if (controller.nativeHandle != 0) {
                        var annotationIndex = controller.pendingOperationIndex;
                        // A negative pendingOperationIndex means no operation is pending, so op is
                        // null.
                        Integer op = annotationIndex >= 0 ? annotationIndex : null;
                        if (op != null) {
                            selection = controller.pendingOperations.get(op);
                        } else {
                            selection = null;
                        }
                        var committed = NativeCore.INSTANCE.commit(controller.nativeHandle);
                        // inputPending is cleared before the callbacks run, so they see the input
                        // as committed.
                        controller.inputPending = false;
                        controller.onInputCommitted();
                        controller.notifyCommitted(committed, op);
                        // A checkpoint is made only when the native commit succeeded and an
                        // operation was pending.
                        if (committed && op != null) {
                            checkpoint = controller.createCheckpoint(op, selection, controller.checkpointMode);
                        }
                        // The index is reset whether or not the commit succeeded, so the same
                        // operation is not checkpointed twice.
                        controller.pendingOperationIndex = -1;
                    }
                    return checkpoint;
                }
                case 3: {
                    var controller = owner;
                    SourceTextAuthority authority;
                    // Returns an authority only when the view is attached, loaded, idle and open.
                    // Otherwise it returns null.
                    if (controller.attached && controller.loaded && !controller.busy && !controller.closing && !controller.editing && !controller.closed.get()) {
                        var handle = controller.nativeHandle;
                        if (handle == 0 || controller.sourceTextBlocked) authority = null;
                        else {
                            // Captures generation, handle and revision. SourceTextAuthority
                            // equality compares all three, so a later change to any of them makes
                            // a new snapshot unequal.
                            authority = new SourceTextAuthority(controller.generation, handle, controller.revision);
                        }
                    } else authority = null;
                    return authority;
                }
                case 4:
                    return owner.nativeHandle;
                // Any kind other than 0 to 4 reaches this branch.
                default: {
                    var controller = owner;
                    controller.strokeView.invalidate();
                    controller.refreshOverlay();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged, as Kotlin code does
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable leaves unchanged, and this method
        // never returns normally.
        throw (T) thrown;
    }
}

/*
 * Forwards each observed value by posting an ObserverChangedCall, tagged 1 and carrying this
 * observer and the value, through the bound binding's pipeline.
 */
package app.camera2;

public final class LifecycleObserver implements androidx.lifecycle.Observer {
    public final CameraBindingD binding;

    public LifecycleObserver(CameraBindingD binding) {
        this.binding = binding;
    }

    @Override
    public final void onChanged(Object value) {
        this.binding.pipeline.postToMain(new ObserverChangedCall(1, this, value));
    }
}

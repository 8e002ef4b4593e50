// Stand-in for CameraX's AudioSource (made-up members): its state (1 configured, 2 started, 3
// released), whether a stop was asked for, and whether it records. Recording from the microphone is the
// device's: here it is the flag.
package androidx.camera.video.internal.audio

open class AudioSource(@JvmField var state: Int) {
    @JvmField var stopRequested = false
    @JvmField var recording = state == 2

    fun setState(state: Int) {
        this.state = state
    }

    fun stopRecording() {
        recording = false
    }

    /** Ends an asked-for stop: back to configured, not recording. */
    fun finishStop() {
        stopRequested = false
        setState(1)
        stopRecording()
    }
}

// Stand-in for CameraX's audio source (renamed audio.AudioInput): only the members this project calls.
package audio;

import java.util.concurrent.Executor;

public class AudioInput {
    public Executor executor;
}

// Stand-in for the camera library's video encoder: only the members this project calls.
package recording;

import java.util.concurrent.CompletableFuture;

public class Encoder {
    public final CompletableFuture<Void> releaseCallback = new CompletableFuture<>();
}

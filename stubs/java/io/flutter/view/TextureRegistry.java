// Stand-in for the Flutter embedding's TextureRegistry: only the entry's SurfaceTexture, which the
// texture plugin's handler resizes.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();
    }
}

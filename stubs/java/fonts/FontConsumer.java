// Stand-in for the receiver of a loaded font (a fonts callback), which the caller hands in.
package fonts;

import android.graphics.Typeface;

public interface FontConsumer {
    void accept(Typeface typeface);
}

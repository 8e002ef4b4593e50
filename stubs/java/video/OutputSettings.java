// Stand-in for CameraX's file output options (renamed video.OutputSettings): only the members this project calls.
package video;

import java.io.File;

public class OutputSettings {
    public final Details details;

    public OutputSettings(File file) {
        this.details = new Details(file);
    }

    public static final class Details {
        /** The file the recording is written to. */
        public final File file;

        Details(File file) {
            this.file = file;
        }
    }
}

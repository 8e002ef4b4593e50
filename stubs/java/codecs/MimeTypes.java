// Stand-in for the camera library's codec constants (renamed codecs.MimeTypes): only the members this project calls.
// The MIME types are MediaFormat's; the profile lists are MediaCodecInfo.CodecProfileLevel ids the stand-in picks.
package codecs;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class MimeTypes {
    public static final String baseVideoMime = MediaFormat.MIMETYPE_VIDEO_HEVC;
    public static final String fullGroupVideoMime = MediaFormat.MIMETYPE_VIDEO_MPEG2;
    public static final String secondaryVideoMime = MediaFormat.MIMETYPE_VIDEO_AV1;
    public static final String extendedVideoMime = MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION;
    public static final String altVideoMime = MediaFormat.MIMETYPE_VIDEO_VP9;
    public static final String altAudioMime = MediaFormat.MIMETYPE_AUDIO_OPUS;
    public static final Lazy<List<Integer>> primaryProfiles =
            LazyKt.lazy(() -> List.of(CodecProfileLevel.HEVCProfileMain10, CodecProfileLevel.AV1ProfileMain10));
    public static final Lazy<List<Integer>> altProfiles = LazyKt.lazy(() -> List.of(CodecProfileLevel.VP9Profile2));

    private MimeTypes() {
    }

    /** A table with no codecs, for the groups no profile is built for. */
    public static ProfileMap emptySupplier() {
        return new ProfileMap(new LinkedHashMap<>());
    }
}

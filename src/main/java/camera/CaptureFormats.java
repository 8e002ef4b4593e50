/*
 * Builds the candidate stream combinations for a capture, each pairing a PRIV stream with a
 * still-image stream in SDR. It also holds two values built by ProfileSupplier, created lazily on
 * first access.
 */
package camera;

import capture.CaptureSetBuilder;
import capture.CaptureSize;
import capture.DynamicRange;
import capture.DynamicRanges;
import capture.StreamFormat;

import kotlin.Lazy;
import kotlin.LazyKt;
import media.profiles.ProfileSupplier;

import java.util.ArrayList;

public abstract class CaptureFormats {
  public static final Lazy firstLazy = LazyKt.lazy(new ProfileSupplier(15));
  public static final Lazy secondLazy = LazyKt.lazy(new ProfileSupplier(16));

  /**
   * Returns a two-element list whose builders share the same PRIV stream from privateSource and
   * differ only in the still format: JPEG first, then JPEG_R, both sized by jpegSource.
   */
  public static ArrayList buildCaptureSets(CaptureSize privateSource, CaptureSize jpegSource) {
    ArrayList list = new ArrayList();
    CaptureSetBuilder builder = new CaptureSetBuilder();
    StreamFormat privFormat = StreamFormat.PRIV;
    DynamicRange defaultQuality = DynamicRanges.sdr;
    builder.add(io.sentry.util.g_2.streamConfig(privFormat, privateSource, defaultQuality));
    builder.add(io.sentry.util.g_2.streamConfig(StreamFormat.JPEG, jpegSource, defaultQuality));
    list.add(builder);
    CaptureSetBuilder builder2 = new CaptureSetBuilder();
    DynamicRange defaultQuality2 = DynamicRanges.sdr;
    builder2.add(io.sentry.util.g_2.streamConfig(privFormat, privateSource, defaultQuality2));
    builder2.add(io.sentry.util.g_2.streamConfig(StreamFormat.JPEG_R, jpegSource, defaultQuality2));
    list.add(builder2);
    return list;
  }
}

package camera;

import capture.ConfigOption;
import capture.ConfigSize;
import capture.FormatType;
import capture.SurfaceCombination;
import capture.SurfaceConfigs;

import kotlin.Lazy;
import media.profiles.ProfileSupplier;
import util.Lazies;

import java.util.ArrayList;

/**
 * Fixed stream combinations for one private source and one still-capture source.
 */
public abstract class CaptureFormats {
  /**
   * Each lazy is built once, on first access, not when the class loads.
   */
  public static final Lazy firstLazy = Lazies.lazyOf(new ProfileSupplier(15));
  public static final Lazy secondLazy = Lazies.lazyOf(new ProfileSupplier(16));

  /**
   * Returns two combinations in this order: a PRIV stream from privateSource with a JPEG stream
   * from jpegSource, then the same PRIV stream with a JPEG_R stream. Both use the default option.
   */
  public static ArrayList buildCaptureSets(ConfigSize privateSource, ConfigSize jpegSource) {
    ArrayList list = new ArrayList();
    SurfaceCombination builder = new SurfaceCombination();
    FormatType privFormat = FormatType.PRIV;
    ConfigOption defaultQuality = SurfaceConfigs.DEFAULT_OPTION;
    builder.add(io.sentry.util.g_2.k(privFormat, privateSource, defaultQuality));
    builder.add(io.sentry.util.g_2.k(FormatType.JPEG, jpegSource, defaultQuality));
    list.add(builder);
    SurfaceCombination builder2 = new SurfaceCombination();
    ConfigOption defaultQuality2 = SurfaceConfigs.DEFAULT_OPTION;
    builder2.add(io.sentry.util.g_2.k(privFormat, privateSource, defaultQuality2));
    FormatType jpegR = FormatType.JPEG_R;
    builder2.add(io.sentry.util.g_2.k(jpegR, jpegSource, defaultQuality2));
    list.add(builder2);
    return list;
  }
}

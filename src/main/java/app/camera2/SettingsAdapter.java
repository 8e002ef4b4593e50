/*
 * Wraps one target object and implements several callback interfaces, each method casting target
 * to the type it expects. The int constructor stores a device quirk for kinds 6 and 7 and
 * otherwise a heatmap builder with preset values; the builder setters write a field and then
 * validate it. The other constructors keep a reply callback or client, so only the methods
 * matching the target's actual type can be called without a ClassCastException.
 */
package app.camera2;

import android.content.Context;

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk;
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;

import com.google.android.datatransport.runtime.backends.CreationContextFactory;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.time.WallTimeClock;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import java.util.ArrayList;

import messages.ReplyCallback;

public final class SettingsAdapter implements r3.a_2, io.flutter.view.s_2, n2.b_2, p4.q_2 {
    public final Object target;

    /**
     * Kinds 6 and 7 look up a quirk by class from DeviceQuirks; every other kind yields a
     * HeatmapTileProvider.Builder.
     */
    public SettingsAdapter(int kind) {
        switch (kind) {
            case 6:
                this.target = (CloseCameraDeviceOnCameraGraphCloseQuirk)
                        quirk.DeviceQuirks.quirks.get(CloseCameraDeviceOnCameraGraphCloseQuirk.class);
                return;
            case 7:
                this.target = (ExtraCroppingQuirk) quirk.DeviceQuirks.quirks.get(ExtraCroppingQuirk.class);
                return;
            default:
                {
                    // Default builder starts with radius 20, opacity 0.7 and maximum intensity 0.0. These are
                    // the fields the setters below write.
                    HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
                    builder.radius = 20;
                    builder.gradient = HeatmapTileProvider.DEFAULT_GRADIENT;
                    builder.opacity = 0.7D;
                    builder.maxIntensity = 0.0D;
                    this.target = builder;
                    return;
                }
        }
    }

    /** Keeps the target as it is given, e.g. the messenger adapter or a ReplyCallback. */
    public SettingsAdapter(Object target) {
        this.target = target;
    }

    public SettingsAdapter(
            v4.K_2 client, UptimeClock clock) {
        this.target = client;
    }

    /**
     * Radii from 10 to 50 inclusive pass; 9 or 51 throws, after the field has already been
     * written.
     */
    @Override
    public void a(int radius) {
        ((HeatmapTileProvider.Builder) this.target).radius = radius;
        if (radius < 10 || radius > 50) {
            throw new IllegalArgumentException("Radius not within bounds.");
        }
    }

    /**
     * Needs the target to be a ReplyCallback, as set by the Object constructor, and passes the
     * error to Replies.sendError.
     */
    @Override
    public void b(Throwable error) {
        Replies.sendError((ReplyCallback) this.target, error);
    }

    /**
     * An empty list throws IllegalArgumentException, and a null list throws NullPointerException
     * from isEmpty; in both cases the field is already set.
     */
    @Override
    public void c(ArrayList points) {
        ((HeatmapTileProvider.Builder) this.target).data = points;
        if (points.isEmpty()) {
            throw new IllegalArgumentException("No input points.");
        }
    }

    /**
     * No bounds check, so any double is stored as given.
     */
    @Override
    public void d(double maxIntensity) {
        ((HeatmapTileProvider.Builder) this.target).maxIntensity = maxIntensity;
    }

    /**
     * 0.0 and 1.0 pass and 1.5 throws; NaN passes because both comparisons with NaN are false.
     */
    @Override
    public void e(double opacity) {
        ((HeatmapTileProvider.Builder) this.target).opacity = opacity;
        if (opacity < 0.0D || opacity > 1.0D) {
            throw new IllegalArgumentException("Opacity must be in range [0, 1]");
        }
    }

    @Override
    public void f(Gradient gradient) {
        ((HeatmapTileProvider.Builder) this.target).gradient = gradient;
    }

    /**
     * Needs the target to be a g.a_2 whose a field is a Context, and builds a new factory with
     * fresh wall and uptime clocks on every call.
     */
    @Override
    public Object get() {
        Context context = (Context) ((g.a_2) this.target).a;
        return new CreationContextFactory(context, new WallTimeClock(), new UptimeClock());
    }

    /**
     * Ignores the value and replies with a null result through the ReplyCallback target.
     */
    @Override
    public void onSuccess(Object value) {
        Replies.sendResult(null, (ReplyCallback) this.target);
    }
}

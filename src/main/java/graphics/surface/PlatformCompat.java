/*
 * Static pass-throughs to Android framework calls: surface frame rate, window insets, single-row
 * or single-column accessibility collection info, process exit history and insets animation
 * callbacks. Each method forwards to one framework method or constructor and keeps no state.
 */
package graphics.surface;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.graphics.Insets;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public abstract class PlatformCompat {

  public static void setFrameRate(
    SurfaceControl.Transaction transaction,
    SurfaceControl surfaceControl,
    float frameRate,
    int frameRateCompatibility
    ) {
    transaction.setFrameRate(surfaceControl, frameRate, frameRateCompatibility);
  }

  public static void setBuilderInsets(WindowInsets.Builder windowInsets, int type, Insets edgeInsets) {
    windowInsets.setInsets(type, edgeInsets);
  }

  public static AccessibilityNodeInfo.CollectionInfo createCollectionInfo(int rowCount) {
    // Builds a grid of rowCount rows by one column that is not hierarchical, so rowCount 5 gives a
    // 5x1 collection.
    return new AccessibilityNodeInfo.CollectionInfo(rowCount, 1, false);
  }

  public static AccessibilityNodeInfo.CollectionInfo createListCollectionInfo(
      int columnCount) {
    // The one-row counterpart of the method above, for example 1x4 when columnCount is 4.
    return new AccessibilityNodeInfo.CollectionInfo(1, columnCount, false);
  }

  public static AccessibilityNodeInfo.CollectionItemInfo createColumnItemInfo(
      int rowIndex, boolean clickable) {
    // The boolean argument becomes the item's heading flag, and each item fills one cell in column
    // 0 at rowIndex.
    return new AccessibilityNodeInfo.CollectionItemInfo(
        /* rowIndex = */ rowIndex, /* rowSpan = */ 1, /* columnIndex = */ 0,
        /* columnSpan = */ 1, /* heading = */ clickable);
  }

  public static AccessibilityNodeInfo.CollectionItemInfo createRowItemInfo(
      int columnIndex, boolean clickable) {
    return new AccessibilityNodeInfo.CollectionItemInfo(
        /* rowIndex = */ 0, /* rowSpan = */ 1, /* columnIndex = */ columnIndex,
        /* columnSpan = */ 1, /* heading = */ clickable);
  }

  public static List<ApplicationExitInfo> getProcessExitReasons(
      ActivityManager activityManager) {
    // A null package, pid 0 and maxNum 0 request every recorded exit reason for the calling
    // package, with no pid filter and no count limit.
    return activityManager.getHistoricalProcessExitReasons(
        /* packageName= */ null, /* pid= */ 0, /* maxNum= */ 0);
  }

  public static void clearInsetsAnimationCallback(
      View view) {
    // Passing null removes any insets animation callback set earlier.
    view.setWindowInsetsAnimationCallback(null);
  }
}

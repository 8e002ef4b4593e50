/*
 * Runs on the main thread after decoding and ends the import operation first. The image is
 * discarded if the editor closed, is read-only, has a newer document generation or has input in
 * progress. Otherwise it hands the RGBA pixels for the page to the native core, switches to the
 * select tool, scrolls to and refreshes that page and replies with the editor state.
 */
package dev.quanolor.flutter;

import android.graphics.Bitmap;

import io.flutter.plugin.common.MethodChannel;

/** Places decoded image pixels into the document on the main thread. */
public final class ImageImportTask implements Runnable {
  public final EditorView editor;
  public final int token;
  public final Bitmap image;
  public final MethodChannel.Result result;
  public final int pageIndex;
  public final byte[] pixels;

  public ImageImportTask(EditorView editor, int token, Bitmap image, MethodChannel.Result result, int pageIndex, byte[] pixels) {
    this.editor = editor;
    this.token = token;
    this.image = image;
    this.result = result;
    this.pageIndex = pageIndex;
    this.pixels = pixels;
  }

  @Override
  public final void run() {
    EditorView owner = editor;
    owner.finishOperation();
    if (owner.closed.get() || owner.readOnly || token != owner.generation || owner.strokeView.getHasInput()) {
      image.recycle();
      result.error("study_pdf", "Document changed during image import", null);
      return;
    }
    try {
      NativeCore.INSTANCE.image(owner.nativeHandle, pageIndex, image.getWidth(), image.getHeight(), pixels);
      owner.tool = "select";
      owner.currentPage = pageIndex; owner.strokeView.scrollToPage(pageIndex);
      owner.refresh(true, Integer.valueOf(pageIndex));
      result.success(owner.stateMap());
    } catch (Exception error) {
      result.error("study_pdf", error.getMessage(), null);
    } finally {
      // The bitmap is recycled on this path as well as on the rejection path above.
      image.recycle();
    }
  }
}

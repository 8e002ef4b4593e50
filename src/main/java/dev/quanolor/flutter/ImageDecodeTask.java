/*
 * Runs on a worker thread. It reads the image size without decoding pixels, rejects unusable
 * sizes, and decodes with a power-of-two sample size so the longer side is at most 2048. It then
 * converts the ARGB pixels to RGBA bytes. The bitmap and bytes go to an ImageImportTask on the
 * main handler. Any failure, including null bytes or data the decoder cannot read, posts an
 * ErrorReplyTask in mode 1.
 */
package dev.quanolor.flutter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.flutter.plugin.common.MethodChannel;

/** Decodes image bytes in the background and posts the RGBA pixels to the main thread. */
public final class ImageDecodeTask implements Runnable {
  public final byte[] bytes;
  public final EditorView editor;
  public final int token;
  public final MethodChannel.Result result;
  public final int pageIndex;

  public ImageDecodeTask(byte[] bytes, EditorView editor, int token, MethodChannel.Result result, int pageIndex) {
    this.bytes = bytes;
    this.editor = editor;
    this.token = token;
    this.result = result;
    this.pageIndex = pageIndex;
  }

  @Override
  public final void run() {
    byte[] sourceBytes = bytes;
    EditorView owner = editor;
    int openToken = token;
    MethodChannel.Result importResult = result;
    int requestedPage = pageIndex;
    try {
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.length, bounds);
      // The product is computed in long so that large dimensions cannot overflow int before the
      // pixel limit is checked.
      long rawPixels = (long) bounds.outWidth * bounds.outHeight;
      // Reject empty images and images above 32M pixels.
      if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || rawPixels > 0x2000000L) {
        throw new IllegalStateException("Check failed.");
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;
      while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
      Bitmap bitmap = BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.length, options);
      if (bitmap == null) throw new IllegalStateException("Invalid image");
      // The decoded bitmap is measured again, separately from the sample size chosen above.
      if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) throw new IllegalStateException("Decoded image exceeds budget");
      int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
      bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
      byte[] rgba = new byte[argb.length * 4];
      for (int index = 0; index < argb.length; index++) {
        int pixel = argb[index];
        // Alpha moves from the top byte of each ARGB int to the fourth RGBA byte. The byte casts
        // keep only the low eight bits of each channel.
        rgba[index * 4] = (byte) (pixel >> 16);
        rgba[index * 4 + 1] = (byte) (pixel >> 8);
        rgba[index * 4 + 2] = (byte) pixel;
        rgba[index * 4 + 3] = (byte) (pixel >>> 24);
      }
      owner.mainHandler.post(new ImageImportTask(owner, openToken, bitmap, importResult, requestedPage, rgba));
    } catch (Exception error) {
      owner.mainHandler.post(new ErrorReplyTask(owner, importResult, error, 1));
    }
  }
}

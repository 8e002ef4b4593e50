/*
 * Validates values decoded from legacy appearance data, with one method per kind: colors, bounded
 * numbers, optional flags, text points and length-limited text. A wrong type throws
 * IllegalStateException, while a wrong size, range or length throws IllegalArgumentException. Text
 * that cannot be encoded fails with the encoder's own exception.
 */
package dev.quanolor.flutter;

import android.graphics.Color;

import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;

/** Strict parser for legacy appearance values. */
public final class LegacyAppearanceParser {
  public static final LegacyAppearanceParser INSTANCE = new LegacyAppearanceParser();

  public static final int parseColor(Object value) {
    List color = value instanceof List ? (List) value : null;
    if (color == null) throw new IllegalStateException("Invalid legacy appearance color");
    if (color.size() != 3) throw new IllegalArgumentException("Invalid legacy appearance color");
    // Each channel is a number in [0, 1] scaled to 0..255 and rounded; for example 0.5 gives
    // 127.5, which rounds to 128.
    return Color.rgb(
        kotlin.math.MathKt.roundToInt(parseNumber(color.get(0), 0.0, 1.0) * 255),
        kotlin.math.MathKt.roundToInt(parseNumber(color.get(1), 0.0, 1.0) * 255),
        kotlin.math.MathKt.roundToInt(parseNumber(color.get(2), 0.0, 1.0) * 255));
  }

  public static final double parseNumber(Object value, double min, double max) {
    Number number = value instanceof Number ? (Number) value : null;
    if (number == null) throw new IllegalStateException("Invalid legacy appearance number");
    double parsed = number.doubleValue();
    // Rejects NaN, infinities and values outside [min, max].
    if (!(Math.abs(parsed) <= Double.MAX_VALUE) || !(min <= parsed) || !(parsed <= max)) throw new IllegalArgumentException("Invalid legacy appearance number");
    return parsed;
  }

  public static boolean parseFlag(Object value) {
    // A missing flag reads as false, but a present value that is not a Boolean is rejected.
    if (value == null) return false;
    Boolean bit = value instanceof Boolean ? (Boolean) value : null;
    if (bit == null) throw new IllegalStateException("Invalid legacy appearance option");
    return bit.booleanValue();
  }

  /**
   * Each point is a two-element list whose coordinates lie within plus or minus one billion. An
   * index out of range throws from List.get.
   */
  public static final kotlin.Pair<Double, Double> parsePoint(int index, List points) {
    Object value = points.get(index);
    List xy = value instanceof List ? (List) value : null;
    if (xy == null) throw new IllegalStateException("Invalid legacy text point");
    if (xy.size() != 2) throw new IllegalArgumentException("Invalid legacy text point");
    Double x = parseNumber(xy.get(0), -1_000_000_000.0, 1_000_000_000.0);
    Double y = parseNumber(xy.get(1), -1_000_000_000.0, 1_000_000_000.0);
    return new kotlin.Pair<>(x, y);
  }

  public static final String parseText(int maxLength, Object value) {
    try {
      String text = value instanceof String ? (String) value : null;
      if (text == null) throw new IllegalStateException("Invalid legacy appearance text");
      // The character count is a cheap first bound, since UTF-8 needs at least one byte per char.
      // NUL characters are rejected outright.
      if (text.length() > maxLength || text.indexOf('\0') >= 0) {
        throw new IllegalArgumentException("Legacy text byte limit exceeded");
      }
      CharsetEncoder encoder = java.nio.charset.StandardCharsets.UTF_8.newEncoder()
          .onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT);
      // Encoding counts the real UTF-8 bytes; for example, ten two-byte letters need 20 bytes and
      // fail a limit of 15. Unpaired surrogates make encoding report an error.
      int requiredBytes = encoder.encode(CharBuffer.wrap(text)).remaining();
      if (requiredBytes > maxLength) {
        throw new IllegalArgumentException("Legacy text byte limit exceeded");
      }
      return text;
    } catch (Throwable failure) {
      throw sneakyThrow(failure);
    }
  }

  // Rethrows checked encoder failures without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

/*
 * Value type for a token, its length, a text flag and a list of boxes. equals and hashCode compare
 * the list by its contents.
 */
package dev.quanolor.flutter;

import java.util.ArrayList;

public final class TokenRange {
    public final String token;
    public final int length;
    public final boolean hasText;
    public final ArrayList boxes;

    public TokenRange(String token, int length, boolean hasText, ArrayList boxes) {
        this.token = token;
        this.length = length;
        this.hasText = hasText;
        this.boxes = boxes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TokenRange) {
                // When all four fields match, the empty branch falls through to return true.
                if (token.equals(((TokenRange) other).token) && length == ((TokenRange) other).length && hasText == ((TokenRange) other).hasText && boxes.equals(((TokenRange) other).boxes)) {
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        var result = token.hashCode();
        result = result * 31 + length;
        result = result * 31 + Boolean.hashCode(hasText);
        result = result * 31 + boxes.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // The printed name is "Range", not the class name.
        return "Range(token=" + token + ", length=" + length + ", hasText=" + hasText + ", boxes=" + boxes + ")";
    }
}

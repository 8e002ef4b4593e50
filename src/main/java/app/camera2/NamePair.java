/*
 * Pair of two strings compared by value, with hashCode built from the same two fields so it agrees
 * with equals.
 */
package app.camera2;

import java.util.Objects;

public final class NamePair {
    public final String first;
    public final String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof NamePair) {
            NamePair namePair = (NamePair) obj;
            // Objects.equals treats two nulls as equal, so pairs with null members still compare
            // by value.
            if (Objects.equals(namePair.first, this.first) && Objects.equals(namePair.second, this.second))
                return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.first, this.second);
    }
}

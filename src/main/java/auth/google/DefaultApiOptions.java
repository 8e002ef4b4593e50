/*
 * Options type with no fields of its own, so equality depends only on type and the hash never
 * changes.
 */
package auth.google;

import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.internal.y_2;

import java.util.Arrays;

/**
 * Options instance without any values set; all instances are equal.
 */
public final class DefaultApiOptions implements e_2 {

  public static final DefaultApiOptions INSTANCE = new DefaultApiOptions();

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DefaultApiOptions)) {
      return false;
    }
    // Each comparison takes only constant nulls, so the result does not depend on either instance.
    return y_2.j(null, null)
        && y_2.j(null, null)
        && y_2.j(null, null)
        && y_2.j(null, null)
        && y_2.j(null, null);
  }

  @Override
  public final int hashCode() {
    // Hashes a constant array, so every instance yields the same value and equal instances always
    // hash alike.
    return Arrays.hashCode(
        new Object[] {
          Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null
        });
  }
}

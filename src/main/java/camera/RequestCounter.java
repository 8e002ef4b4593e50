/*
 * Holds one shared atomic integer counter, starting at zero.
 */
package camera;

import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicInt;

public abstract class RequestCounter {
  public static final AtomicInt counter = AtomicFU.atomic(0);
}

// Stand-in for the host platform's BitUtil: tests of bit masks in int flags.
package com.intellij.util;

public final class BitUtil {
  private BitUtil() {
  }

  /** True when every bit of the mask is set in the flags. */
  public static boolean isSet(int flags, int mask) {
    return (flags & mask) == mask;
  }
}

package com.intellij.lang.javascript.psi.types;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * A small thread-safe set of longs that forgets its oldest entries: new values overwrite the slots in turn. Zero marks an empty
 * slot, so zero itself is never stored.
 */
final class AtomicLongRingArray {
  private static final int SIZE = 8;

  private final AtomicLongArray myValues = new AtomicLongArray(SIZE);
  private final AtomicInteger myNext = new AtomicInteger();

  boolean hasLong(long value) {
    if (value == 0) return false;
    for (int i = 0; i < SIZE; i++) {
      if (myValues.get(i) == value) return true;
    }
    return false;
  }

  void addLong(long value) {
    if (value == 0 || hasLong(value)) return;
    myValues.set(Math.floorMod(myNext.getAndIncrement(), SIZE), value);
  }
}

// Stand-in for the host platform's SoftReference: a soft reference that is also a Supplier of its value.
package com.intellij.reference;

import java.util.function.Supplier;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> implements Supplier<T> {
  public SoftReference(T referent) {
    super(referent);
  }

  /** The value the reference holds; null for a null or cleared reference. */
  public static <T> T deref(Supplier<T> reference) {
    return reference == null ? null : reference.get();
  }
}

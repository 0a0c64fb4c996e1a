// Stand-in for the host platform's SoftReference: a soft reference that is also a Supplier of its value.
package com.intellij.reference;

import java.util.function.Supplier;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> implements Supplier<T> {
  public SoftReference(T referent) {
    super(referent);
  }
}

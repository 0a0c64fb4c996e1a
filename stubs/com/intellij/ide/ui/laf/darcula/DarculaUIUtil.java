// Stand-in for the host platform's DarculaUIUtil: sizes of the look and feel's components.
package com.intellij.ide.ui.laf.darcula;

import java.util.function.IntSupplier;

public final class DarculaUIUtil {
  /** The smallest height of a text field or button. */
  public static final Value MINIMUM_HEIGHT = new Value(() -> 24);

  private DarculaUIUtil() {
  }

  /** A size in pixels. */
  public static final class Value {
    private final IntSupplier mySupplier;

    Value(IntSupplier supplier) {
      mySupplier = supplier;
    }

    public int get() {
      return mySupplier.getAsInt();
    }
  }
}

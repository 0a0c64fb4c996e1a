// Stand-in for the host platform's formatting Wrap: a wrap type shared by the blocks it is given to.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Wrap {
  private final WrapType myType;
  private final boolean myWrapFirstElement;

  private Wrap(@NotNull WrapType type, boolean wrapFirstElement) {
    myType = type;
    myWrapFirstElement = wrapFirstElement;
  }

  public static @NotNull Wrap createWrap(@NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, wrapFirstElement);
  }

  public @NotNull WrapType getType() {
    return myType;
  }
}

package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSNamespace;

import org.jetbrains.annotations.NotNull;

/**
 * A namespace the members of a reference's qualifier are looked for in, with how far it lies from the qualifier's own
 * type (0 for the type itself, more for what it inherits from).
 */
public final class JSContextLevel {
  public final @NotNull JSNamespace myNamespace;
  public final int myRelativeLevel;

  public JSContextLevel(@NotNull JSNamespace namespace, int relativeLevel) {
    myNamespace = namespace;
    myRelativeLevel = relativeLevel;
  }
}

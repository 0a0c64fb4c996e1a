package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

/**
 * A declaration that can be reached by a qualified name (a class, a namespace member, a top-level function).
 */
public interface JSQualifiedNamedElement extends JSPsiElementBase {
  /** Whether the name is a private one ({@code #name}). */
  default boolean isPrivateName() {
    String name = getName();
    return name != null && name.startsWith("#");
  }
}

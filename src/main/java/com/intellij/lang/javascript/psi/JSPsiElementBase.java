package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.JSContext;

import org.jetbrains.annotations.NotNull;

/**
 * A named declaration (function, class, variable, property) as members and symbols are handled.
 */
public interface JSPsiElementBase extends JSNamedElement {
  /** Whether the declaration belongs to the class itself (static), to its instances, or neither is known. */
  @NotNull JSContext getJSContext();

  /** The declared access level; a declaration without one is public. */
  @NotNull JSAttributeList.AccessType getAccessType();
}

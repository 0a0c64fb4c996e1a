package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.JSContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named declaration (function, class, variable, property) as members and symbols are handled.
 */
public interface JSPsiElementBase extends JSNamedElement {
  /** Whether the declaration belongs to the class itself (static), to its instances, or neither is known. */
  @NotNull JSContext getJSContext();

  /** The declared access level; a declaration without one is public. */
  @NotNull JSAttributeList.AccessType getAccessType();

  /** The namespace the declaration belongs to (an enclosing module or a namespace its documentation names); null for none. */
  @Nullable JSQualifiedName getNamespace();

  /** The name qualified by the namespace ({@code ns.name}); null for a declaration without a name. */
  @Nullable String getQualifiedName();
}

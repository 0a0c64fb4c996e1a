package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element that may carry modifiers (static, abstract, access) in an attribute list.
 */
public interface JSAttributeListOwner extends JSElement {
  @Nullable JSAttributeList getAttributeList();

  /** The name the element declares, or null where it has none. */
  @Nullable String getName();
}

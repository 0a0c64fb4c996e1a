package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a type member node.
 */
public interface TypeScriptTypeMember extends JSElement {
  /** The member's name; null for members that have none (call and index signatures). */
  @Nullable String getName();
}

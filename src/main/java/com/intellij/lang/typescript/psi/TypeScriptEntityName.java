package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a entity name node.
 */
public interface TypeScriptEntityName extends JSElement {
  /** The declarations the dotted name stands for: its first part among the declarations around it, each next one inside the previous. */
  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);
}

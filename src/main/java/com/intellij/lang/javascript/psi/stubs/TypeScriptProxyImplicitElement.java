package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * An implicit element that stands in the indexes for a TypeScript declaration written in the code.
 */
public interface TypeScriptProxyImplicitElement extends JSImplicitElement {
  /** The declaration the element stands for; null where it is gone. */
  @Nullable PsiElement getExplicitElement();
}

/*
 * Shared generic base for class element types. It adds nothing to JSStubElementType beyond fixing
 * the type parameters and passing the debug name through, so dialect subclasses such as the
 * ActionScript one share one supertype.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of class declarations and class expressions of every dialect.
 */
public abstract class JSClassElementTypeBase<PsiT extends PsiElement, StubT extends JSStubElement<PsiT>> extends JSStubElementType<StubT, PsiT> {
  public JSClassElementTypeBase(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}

package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of methods and accessors written as object literal or class members.
 */
public abstract class JSFunctionPropertyElementType<StubT extends JSStubElement<PsiT>, PsiT extends PsiElement> extends JSStubElementType<StubT, PsiT> {
  public JSFunctionPropertyElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}

package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of ActionScript class declarations; the ActionScript dialect supplies its stub and PSI classes.
 */
public abstract class ActionScriptClassElementType<PsiT extends PsiElement, StubT extends JSStubElement<PsiT>> extends JSClassElementTypeBase<PsiT, StubT> {
  public ActionScriptClassElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}

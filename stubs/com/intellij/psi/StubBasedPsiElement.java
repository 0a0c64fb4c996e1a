// Stand-in for the host platform's StubBasedPsiElement: a PSI element that can stand on a stub instead of a tree node.
package com.intellij.psi;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import org.jetbrains.annotations.Nullable;

public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
  IStubElementType getElementType();

  @Nullable Stub getStub();
}

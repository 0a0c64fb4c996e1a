// Stand-in for the host platform's StubElement: a node of a file's stub tree (the indexed digest of its declarations).
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface StubElement<T extends PsiElement> {
  IStubElementType getStubType();

  @Nullable StubElement getParentStub();

  @NotNull List<StubElement> getChildrenStubs();

  T getPsi();
}

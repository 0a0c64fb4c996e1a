// Stand-in for the host platform's StubElement: a node of a file's stub tree (the indexed digest of its declarations).
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface StubElement<T extends PsiElement> {
  IStubElementType getStubType();

  @Nullable StubElement getParentStub();

  @NotNull List<StubElement> getChildrenStubs();

  T getPsi();

  /** The PSI of the child stubs whose type is in the filter, in order. */
  @SuppressWarnings("unchecked")
  default <E extends PsiElement> E @NotNull [] getChildrenByType(@NotNull TokenSet filter, @NotNull ArrayFactory<? extends E> factory) {
    List<E> result = new ArrayList<>();
    for (StubElement child : getChildrenStubs()) {
      if (filter.contains(child.getStubType())) result.add((E)child.getPsi());
    }
    return result.toArray(factory.create(result.size()));
  }
}

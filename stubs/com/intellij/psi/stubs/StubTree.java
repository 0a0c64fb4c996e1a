// Stand-in for the host platform's StubTree: a file's stub tree, held by its root stub.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;

public class StubTree {
  private final PsiFileStub<?> myRoot;

  public StubTree(@NotNull PsiFileStub<?> root) {
    myRoot = root;
  }

  public @NotNull PsiFileStub<?> getRoot() {
    return myRoot;
  }
}

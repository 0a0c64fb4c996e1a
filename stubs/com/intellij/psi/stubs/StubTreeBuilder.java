// Stand-in for the host platform's StubTreeBuilder: the files of a view provider that have stub trees, with their file element types.
package com.intellij.psi.stubs;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IStubFileElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class StubTreeBuilder {
  private StubTreeBuilder() {
  }

  /** The provider's stub-based files, in the order of its files, each with the element type its stub tree is built by. */
  public static @NotNull List<Pair<IStubFileElementType, PsiFile>> getStubbedRoots(@NotNull FileViewProvider viewProvider) {
    List<Pair<IStubFileElementType, PsiFile>> roots = new ArrayList<>();
    for (PsiFile file : viewProvider.getAllFiles()) {
      if (!(file instanceof PsiFileImpl)) continue;
      IStubFileElementType type = ((PsiFileImpl)file).getElementTypeForStubBuilder();
      if (type != null) roots.add(Pair.create(type, file));
    }
    return roots;
  }
}

// Stand-in for the host platform's PsiFileStubImpl: the root stub of a file's stub tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PsiFileStubImpl<T extends PsiFile> extends StubBase<T> implements PsiFileStub<T> {
  public PsiFileStubImpl(@NotNull T file) {
    super(null, null);
    setPsi(file);
  }

  @Override
  public IElementType getType() {
    T file = getPsi();
    return file instanceof PsiFileImpl ? ((PsiFileImpl)file).getElementType() : null;
  }
}

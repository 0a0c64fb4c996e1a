// Stand-in for the host platform's PsiFileStub: the root of a file's stub tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public interface PsiFileStub<T extends PsiFile> extends StubElement<T> {
  IElementType getType();
}

// Stand-in for the host platform's SmartPsiElementPointer: a pointer to a PSI element (the element itself here; it
// answers null once the element is no longer valid).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> extends com.intellij.model.Pointer<E> {
  @Nullable E getElement();

  @Override
  default @Nullable E dereference() {
    return getElement();
  }

  @Nullable PsiFile getContainingFile();

  @NotNull Project getProject();

  VirtualFile getVirtualFile();

  @Nullable Segment getRange();

  @Nullable Segment getPsiRange();
}

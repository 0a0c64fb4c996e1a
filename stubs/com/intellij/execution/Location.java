// Stand-in for the host platform's Location: a place in the project a run starts from.
package com.intellij.execution;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Location<E extends PsiElement> {
  public abstract @NotNull E getPsiElement();

  /** The element's place in its file, to open there; null for an element in no file. */
  public @Nullable OpenFileDescriptor getOpenFileDescriptor() {
    E element = getPsiElement();
    VirtualFile file = element.getContainingFile() == null ? null : element.getContainingFile().getVirtualFile();
    return file == null ? null : new OpenFileDescriptor(element.getProject(), file, element.getTextOffset());
  }
}

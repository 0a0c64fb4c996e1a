// Stand-in for the host platform's SyntheticFileSystemItem: a file or directory item that no real file or directory backs.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntheticFileSystemItem extends PsiElementBase implements PsiFileSystemItem {
  protected final Project myProject;
  protected final PsiManager myManager;

  public SyntheticFileSystemItem(@NotNull Project project) {
    myProject = project;
    myManager = PsiManager.getInstance(project);
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    throw new UnsupportedOperationException("rename of " + getName());
  }

  /** The path that a reference bound to the new element takes; null leaves it to the reference. */
  protected @Nullable String getRelativePath(@NotNull FileReference reference, @NotNull VirtualFile contextFile, @NotNull PsiElement newElement) {
    return null;
  }
}

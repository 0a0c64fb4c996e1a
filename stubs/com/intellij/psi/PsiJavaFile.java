// Stand-in for the Java plug-in's PsiJavaFile: a Java file with its import list and top-level classes.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public interface PsiJavaFile extends PsiFile {
  @Nullable PsiImportList getImportList();

  PsiClass[] getClasses();

  @Nullable PsiPackageStatement getPackageStatement();

  @NotNull String getPackageName();
}

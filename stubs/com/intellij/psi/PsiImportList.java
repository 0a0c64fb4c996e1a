// Stand-in for the Java plug-in's PsiImportList: the import statements of a Java file.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface PsiImportList extends PsiElement {

  PsiImportStatementBase @NotNull [] getAllImportStatements();
}

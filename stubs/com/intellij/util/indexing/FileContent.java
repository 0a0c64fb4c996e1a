// Stand-in for the host platform's FileContent: a file as an indexer reads it, with its syntax tree and project.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent extends IndexedFile {
  @NotNull PsiFile getPsiFile();

  @NotNull Project getProject();
}

// Stand-in for the PHP plug-in's PhpRefUtil: where a PHP element comes from.
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpRefUtil {
  private PhpRefUtil() {
  }

  /** Whether the file is source of a library (such as the vendor folder) rather than of the project. */
  public static boolean isInLibrarySource(@NotNull PsiElement element, @Nullable VirtualFile file) {
    return file != null && ProjectFileIndex.getInstance(element.getProject()).isInLibrarySource(file);
  }
}

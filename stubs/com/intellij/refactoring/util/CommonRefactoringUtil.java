// Stand-in for the host platform's CommonRefactoringUtil: tells the user why a refactoring can't go on (printed here; no hint is shown).
package com.intellij.refactoring.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonRefactoringUtil {
  private static final Logger LOG = Logger.getInstance(CommonRefactoringUtil.class);

  private CommonRefactoringUtil() {
  }

  /** Whether the element's file may be changed: a file on a writable disk file (or in memory only). */
  public static boolean checkReadOnlyStatus(@NotNull Project project, @NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile == null || virtualFile.isWritable();
  }

  public static boolean checkReadOnlyStatusRecursively(@NotNull Project project, @NotNull java.util.Collection<? extends PsiElement> elements,
                                                       boolean notifyOnFail) {
    for (PsiElement element : elements) {
      if (!checkReadOnlyStatus(project, element)) return false;
    }
    return true;
  }

  public static void showErrorHint(@NotNull Project project, @Nullable Editor editor, @NotNull String message, @NotNull String title,
                                   @Nullable String helpId) {
    LOG.info(title + ": " + message);
  }
}

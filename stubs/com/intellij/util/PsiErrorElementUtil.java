// Stand-in for the host platform's PsiErrorElementUtil: whether a file's syntax tree has errors.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public final class PsiErrorElementUtil {
  private PsiErrorElementUtil() {
  }

  public static boolean hasErrors(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    return file != null && PsiTreeUtil.hasErrorElements(file);
  }
}

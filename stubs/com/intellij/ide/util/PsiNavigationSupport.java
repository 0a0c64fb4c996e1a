// Stand-in for the host platform's PsiNavigationSupport: creates navigatables that open a file at an offset.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class PsiNavigationSupport {
  private static final PsiNavigationSupport ourInstance = new PsiNavigationSupport();

  public static @NotNull PsiNavigationSupport getInstance() {
    return ourInstance;
  }

  public @NotNull Navigatable createNavigatable(@NotNull Project project, @NotNull VirtualFile file, int offset) {
    return new OpenFileDescriptor(project, file, offset);
  }
}

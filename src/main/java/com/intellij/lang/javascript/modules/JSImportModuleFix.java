package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;

/**
 * What the import fixes share: the JavaScript file that new import and reference texts are parsed in.
 */
public final class JSImportModuleFix {
  private JSImportModuleFix() {
  }

  public static @NotNull PsiFile createDummyFile(@NotNull Project project, @NotNull String text) {
    return PsiFileFactory.getInstance(project).createFileFromText("dummy.js", JavaScriptFileType.INSTANCE, text);
  }
}

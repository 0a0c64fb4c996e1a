package com.intellij.javascript.testFramework;

import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.javascript.testFramework.util.PlaywrightDetectionUtils;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

/**
 * Finds the JavaScript test files of a folder: the files that declare Jasmine-style suites or tests (describe/it), or
 * that import Playwright's test package.
 */
public final class JsTestFileByTestNameIndex {
  private JsTestFileByTestNameIndex() {
  }

  /**
   * Whether a file under the directory, outside node_modules, declares a Jasmine-style suite or test.
   */
  public static boolean hasJasmineTestsUnderDirectory(@NotNull Project project, @NotNull VirtualFile directory) {
    if (directory.isDirectory()) {
      if ("node_modules".equals(directory.getName())) {
        return false;
      }
      for (VirtualFile child : directory.getChildren()) {
        if (hasJasmineTestsUnderDirectory(project, child)) {
          return true;
        }
      }
      return false;
    }
    PsiFile psiFile = PsiManager.getInstance(project).findFile(directory);
    return psiFile instanceof JSFile jsFile && !JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(jsFile).isEmpty();
  }

  /**
   * Whether a file under the directory, outside node_modules, imports {@code @playwright/test} at its top level.
   */
  public static boolean hasPlaywrightTestsUnderDirectory(@NotNull Project project, @NotNull VirtualFile directory) {
    if (directory.isDirectory()) {
      if ("node_modules".equals(directory.getName())) {
        return false;
      }
      for (VirtualFile child : directory.getChildren()) {
        if (hasPlaywrightTestsUnderDirectory(project, child)) {
          return true;
        }
      }
      return false;
    }
    PsiFile psiFile = PsiManager.getInstance(project).findFile(directory);
    return psiFile instanceof JSFile jsFile && PlaywrightDetectionUtils.hasPlaywrightPackageImport(jsFile);
  }
}

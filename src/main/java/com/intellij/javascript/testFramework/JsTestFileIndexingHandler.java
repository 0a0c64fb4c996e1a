package com.intellij.javascript.testFramework;

import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The JS test files: a file is one when it declares its tests in a style that a test structure builder reads.
 */
public final class JsTestFileIndexingHandler {
  private JsTestFileIndexingHandler() {
  }

  /**
   * The builders that read the file's tests: the Jasmine one for describe/it files; none for a file without tests (the
   * Mocha TDD and node:test builders are not in the build yet).
   */
  public static @NotNull List<AbstractTestFileStructureBuilder<?>> getFileStructureBuildersForFile(@NotNull JSFile file) {
    return file.getTestFileType() == JSTestFileType.JASMINE ? List.of(JasmineFileStructureBuilder.getInstance()) : List.of();
  }

  public static boolean isTestFile(@NotNull VirtualFile file, @NotNull Project project) {
    return !file.isDirectory() && PsiManager.getInstance(project).findFile(file) instanceof JSFile jsFile && jsFile.getTestFileType() != null;
  }
}

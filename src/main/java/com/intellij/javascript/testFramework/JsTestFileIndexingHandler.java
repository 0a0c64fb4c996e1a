package com.intellij.javascript.testFramework;

import com.intellij.javascript.testFramework.interfaces.mochaTdd.MochaTddFileStructureBuilder;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.javascript.testFramework.nodejs.testRunner.NodeJsTestFileStructureBuilder;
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
   * The builders that read the file's tests: the one of the style the file declares them in; none for a file without tests.
   */
  public static @NotNull List<AbstractTestFileStructureBuilder<?>> getFileStructureBuildersForFile(@NotNull JSFile file) {
    JSTestFileType type = file.getTestFileType();
    if (type == null) return List.of();
    return switch (type) {
      case JASMINE -> List.of(JasmineFileStructureBuilder.getInstance());
      case TDD -> List.of(MochaTddFileStructureBuilder.getInstance());
      case NODE_JS_TEST_RUNNER -> List.of(NodeJsTestFileStructureBuilder.getInstance());
    };
  }

  public static boolean isTestFile(@NotNull VirtualFile file, @NotNull Project project) {
    return !file.isDirectory() && PsiManager.getInstance(project).findFile(file) instanceof JSFile jsFile && jsFile.getTestFileType() != null;
  }
}

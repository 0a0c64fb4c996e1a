/*
 * Marks files as test sources for the IDE by delegating the whole decision to the JavaScript
 * test-file indexing handler.
 */
package com.intellij.javascript.testing;

import com.intellij.javascript.testFramework.JsTestFileIndexingHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class JsTestSourcesFilter extends TestSourcesFilter {

  @Override
  public boolean isTestSource(@NotNull VirtualFile file, @NotNull Project project) {
    return JsTestFileIndexingHandler.isTestFile(file, project);
  }
}

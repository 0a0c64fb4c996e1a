// Stand-in for the host platform's GeneratedSourcesFilter: tells the IDE which files are generated (extension point com.intellij.generatedSourcesFilter).
package com.intellij.openapi.roots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class GeneratedSourcesFilter {
  public static final ExtensionPointName<GeneratedSourcesFilter> EP_NAME = ExtensionPointName.create("com.intellij.generatedSourcesFilter");

  public abstract boolean isGeneratedSource(@NotNull VirtualFile file, @NotNull Project project);

  /** Whether any registered filter takes the file for generated. */
  public static boolean isGeneratedSourceByAnyFilter(@NotNull VirtualFile file, @NotNull Project project) {
    for (GeneratedSourcesFilter filter : EP_NAME.getExtensionList()) {
      if (filter.isGeneratedSource(file, project)) return true;
    }
    return false;
  }
}

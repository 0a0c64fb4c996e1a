// Stand-in for the host platform's TestSourcesFilter: whether a file is a test source, as a registered filter (extension point com.intellij.testSourcesFilter) says; projects here configure no test source roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class TestSourcesFilter {
  public static final ExtensionPointName<TestSourcesFilter> EP_NAME = ExtensionPointName.create("com.intellij.testSourcesFilter");

  public abstract boolean isTestSource(@NotNull VirtualFile file, @NotNull Project project);

  public static boolean isTestSources(@NotNull VirtualFile file, @NotNull Project project) {
    for (TestSourcesFilter filter : EP_NAME.getExtensionList()) {
      if (filter.isTestSource(file, project)) return true;
    }
    return false;
  }
}

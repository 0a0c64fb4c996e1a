// Stand-in for the host platform's DirectoryProjectGenerator: writes a new project's files into its folder (extension point directoryProjectGenerator).
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface DirectoryProjectGenerator<T> {
  @NotNull @Nls String getName();

  void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings, @NotNull Module module);

  @NotNull ProjectGeneratorPeer<T> createPeer();
}

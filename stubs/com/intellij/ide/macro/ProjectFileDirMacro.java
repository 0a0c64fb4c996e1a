// Stand-in for the host platform's ProjectFileDirMacro: $ProjectFileDir$, the project's folder.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectFileDirMacro extends Macro {
  @Override
  public @NotNull String getName() {
    return "ProjectFileDir";
  }

  @Override
  public @Nullable String expand(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    VirtualFile baseDir = project == null ? null : project.getBaseDir();
    return baseDir == null ? null : baseDir.getPath();
  }
}

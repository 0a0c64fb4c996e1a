// Stand-in for the host debugger framework's XSourcePosition: a line (0-based) and offset in a file.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public interface XSourcePosition {
  int getLine();

  int getOffset();

  @NotNull VirtualFile getFile();

  @NotNull Navigatable createNavigatable(@NotNull Project project);
}

// Stand-in for the host platform's ProjectRootManagerEx: roots changes; no index is rebuilt here, so a change just runs its action.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import org.jetbrains.annotations.NotNull;

public final class ProjectRootManagerEx {
  private ProjectRootManagerEx() {
  }

  public static @NotNull ProjectRootManagerEx getInstanceEx(@NotNull Project project) {
    return new ProjectRootManagerEx();
  }

  public void makeRootsChange(@NotNull Runnable runnable, @NotNull RootsChangeRescanningInfo info) {
    runnable.run();
  }
}

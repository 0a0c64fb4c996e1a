// Stand-in for the Python plug-in's PyExecuteInConsole: finds the Python console a file's code runs in; no console runs here.
package com.jetbrains.python.actions;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyExecuteInConsole {
  private PyExecuteInConsole() {
  }

  /** The console's descriptor (null while none runs) and whether it was found by the file. */
  public static @NotNull Pair<RunContentDescriptor, Boolean> getCustomDescriptor(@NotNull Project project, @Nullable VirtualFile file) {
    return new Pair<>(null, false);
  }
}

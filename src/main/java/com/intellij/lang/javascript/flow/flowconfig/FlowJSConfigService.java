package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the Flow project a file belongs to.
 */
@Service(Service.Level.PROJECT)
public final class FlowJSConfigService {
  public static final String FLOW_CONFIG_FILE_NAME = ".flowconfig";

  public static @NotNull FlowJSConfigService getService(@NotNull Project project) {
    return project.getService(FlowJSConfigService.class);
  }

  /**
   * The nearest directory at or above the file that holds a .flowconfig, or null when none does.
   */
  public @Nullable FlowJSConfig getNearestConfig(@NotNull VirtualFile file) {
    for (VirtualFile dir = file.isDirectory() ? file : file.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile config = dir.findChild(FLOW_CONFIG_FILE_NAME);
      if (config != null && !config.isDirectory()) {
        return new FlowJSConfig(dir);
      }
    }
    return null;
  }
}

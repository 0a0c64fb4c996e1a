// Stand-in for the host platform's ProjectUtil: the project's folder and the project a file lies in (the preferred one first).
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  public static @Nullable VirtualFile guessProjectDir(@Nullable Project project) {
    if (project == null || project.isDefault()) return null;
    String basePath = project.getBasePath();
    return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
  }

  /** The module's folder: its first content root. */
  public static @Nullable VirtualFile guessModuleDir(@org.jetbrains.annotations.NotNull com.intellij.openapi.module.Module module) {
    VirtualFile[] roots = com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getContentRoots();
    return roots.length > 0 ? roots[0] : null;
  }

  public static @Nullable Project guessProjectForFile(@Nullable VirtualFile file) {
    if (file == null) return null;
    Project preferred = ProjectLocator.getPreferredProject(file);
    if (preferred != null) return preferred;
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      VirtualFile dir = guessProjectDir(project);
      if (dir != null && VfsUtilCore.isAncestor(dir, file, false)) return project;
    }
    return null;
  }

  /**
   * The component is ignored: this gives the first open project, or the default project when none
   * is open, where the platform first asks the component's data context.
   */
  public static @NotNull Project guessCurrentProject(@Nullable java.awt.Component component) {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return projects.length > 0 ? projects[0] : ProjectManager.getInstance().getDefaultProject();
  }

  public static @NotNull String getProjectCacheFileName(@NotNull Project project) {
    return project.getName() + "." + project.getLocationHash();
  }

  /** The modules of the project. */
  public static @NotNull java.util.List<com.intellij.openapi.module.Module> getModules(@NotNull Project project) {
    return java.util.List.of(com.intellij.openapi.module.ModuleManager.getInstance(project).getModules());
  }
}

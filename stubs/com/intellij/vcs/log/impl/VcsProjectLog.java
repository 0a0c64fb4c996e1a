// Stand-in for the version control log's VcsProjectLog: the log providers of a project's repository roots and the project's log manager.
package com.intellij.vcs.log.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.VcsLogProvider;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VcsProjectLog {
  private final Project myProject;

  private VcsProjectLog(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull VcsProjectLog getInstance(@NotNull Project project) {
    return new VcsProjectLog(project);
  }

  /** The log over the project's roots; null while it has no root with a log provider. */
  public @org.jetbrains.annotations.Nullable VcsLogManager getLogManager() {
    Map<VirtualFile, VcsLogProvider> providers = getLogProviders(myProject);
    return providers.isEmpty() ? null : new VcsLogManager(myProject, providers);
  }

  /** Each root under a version control of the project, with the first registered log provider; empty when none is registered. */
  public static @NotNull Map<VirtualFile, VcsLogProvider> getLogProviders(@NotNull Project project) {
    Map<VirtualFile, VcsLogProvider> result = new LinkedHashMap<>();
    List<VcsLogProvider> providers = VcsLogProvider.LOG_PROVIDER_EP.getExtensionList();
    if (providers.isEmpty()) return result;
    ProjectLevelVcsManager manager = ProjectLevelVcsManager.getInstance(project);
    for (AbstractVcs vcs : manager.getAllActiveVcss()) {
      for (VirtualFile root : manager.getRootsUnderVcs(vcs)) {
        result.put(root, providers.get(0));
      }
    }
    return result;
  }
}

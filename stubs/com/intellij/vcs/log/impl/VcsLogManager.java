// Stand-in for the version control log's VcsLogManager: a project's log data over its roots' log providers; finds the log providers of roots.
package com.intellij.vcs.log.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsRoot;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.VcsLogProvider;
import com.intellij.vcs.log.data.VcsLogData;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VcsLogManager {
  private final VcsLogData myDataManager;

  public VcsLogManager(@NotNull Project project, @NotNull Map<VirtualFile, VcsLogProvider> logProviders) {
    myDataManager = new VcsLogData(project, logProviders);
  }

  public @NotNull VcsLogData getDataManager() {
    return myDataManager;
  }

  /** The colours of the log's roots. */
  public @NotNull com.intellij.vcs.log.ui.VcsLogColorManager getColorManager() {
    return com.intellij.vcs.log.ui.VcsLogColorManagerFactory.create(myDataManager.getLogProviders().keySet());
  }

  /** Makes a log view over the log's data. */
  public interface VcsLogUiFactory<T extends com.intellij.vcs.log.ui.MainVcsLogUi> {
    @NotNull T createLogUi(@NotNull Project project, @NotNull VcsLogData logData);
  }

  /** Each root with a version control, with the first registered log provider; empty when none is registered. */
  public static @NotNull Map<VirtualFile, VcsLogProvider> findLogProviders(@NotNull Collection<VcsRoot> roots, @NotNull Project project) {
    Map<VirtualFile, VcsLogProvider> result = new LinkedHashMap<>();
    List<VcsLogProvider> providers = VcsLogProvider.LOG_PROVIDER_EP.getExtensionList();
    if (providers.isEmpty()) return result;
    for (VcsRoot root : roots) {
      if (root.getVcs() != null) result.put(root.getPath(), providers.get(0));
    }
    return result;
  }
}

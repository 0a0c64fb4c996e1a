// Stand-in for the host platform's PluginsAdvertiser: installs suggested plug-ins. No plug-in repository is reachable
// here, so nothing is installed and the callback is not run.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class PluginsAdvertiser {
  private PluginsAdvertiser() {
  }

  public static void installAndEnable(@Nullable Project project, @NotNull Set<PluginId> pluginIds, @NotNull Runnable onSuccess) {
    installAndEnable(project, pluginIds, false, onSuccess);
  }

  public static void installAndEnable(@Nullable Project project, @NotNull Set<PluginId> pluginIds, boolean showDialog,
                                      @NotNull Runnable onSuccess) {
    Logger.getInstance(PluginsAdvertiser.class).warn("No plugin repository: cannot install " + pluginIds);
  }
}

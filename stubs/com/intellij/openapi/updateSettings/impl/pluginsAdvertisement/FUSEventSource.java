// Stand-in for the host platform's FUSEventSource: where a plug-in suggestion was acted on. Usage statistics are not
// collected here and no browser is at hand, so each call only logs.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public enum FUSEventSource {
  EDITOR, NOTIFICATION, PLUGINS_SEARCH;

  private static final Logger LOG = Logger.getInstance(FUSEventSource.class);

  public void logInstallPlugins(@NotNull List<String> plugins, @Nullable Project project) {
    LOG.info(this + ": install plugins " + plugins);
  }

  public void logIgnoreExtension(@Nullable Project project) {
    LOG.info(this + ": ignore extension");
  }

  public void openDownloadPageAndLog(@Nullable Project project, @NotNull String url, @Nullable PluginId pluginId) {
    LOG.info(this + ": open download page " + url + " for " + pluginId);
  }
}

// Stand-in for the host platform's PluginManagerConfigurable: the Plugins settings page; with no plug-in manager here it only logs the request.
package com.intellij.ide.plugins;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class PluginManagerConfigurable {
  private PluginManagerConfigurable() {
  }

  public static void showPluginConfigurableAndEnable(@Nullable Project project, @NotNull Set<? extends PluginDescriptor> descriptors) {
    Logger.getInstance(PluginManagerConfigurable.class).warn("No plugin manager: cannot enable " + descriptors);
  }
}

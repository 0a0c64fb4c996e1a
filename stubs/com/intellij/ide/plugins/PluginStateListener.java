// Stand-in for the host platform's PluginStateListener: hears plugins being installed and uninstalled.
package com.intellij.ide.plugins;

import org.jetbrains.annotations.NotNull;

public interface PluginStateListener {
  void install(@NotNull IdeaPluginDescriptor descriptor);

  void uninstall(@NotNull IdeaPluginDescriptor descriptor);
}

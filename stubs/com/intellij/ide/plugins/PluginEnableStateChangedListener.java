// Stand-in for the host platform's PluginEnableStateChangedListener: hears plugins being enabled and disabled.
package com.intellij.ide.plugins;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface PluginEnableStateChangedListener {
  void stateChanged(@NotNull Collection<IdeaPluginDescriptor> pluginDescriptors, boolean enable);
}

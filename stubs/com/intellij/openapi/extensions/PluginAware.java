// Stand-in for the host platform's PluginAware: an extension bean told which plug-in declared it.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public interface PluginAware {
  void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor);
}

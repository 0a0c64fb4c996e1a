// Stand-in for the host platform's PluginManager: which plug-ins the host has. The stand-in host carries only this
// project's plug-ins (META-INF/plugin.xml), so no other plug-in is installed.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

public final class PluginManager {
  private PluginManager() {
  }

  public static boolean isPluginInstalled(@NotNull PluginId id) {
    return false;
  }
}

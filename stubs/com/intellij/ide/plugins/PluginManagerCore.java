// Stand-in for the host platform's PluginManagerCore: the plug-ins run from the build here, never from an IDE source tree.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  public static boolean isRunningFromSources() {
    return false;
  }
}

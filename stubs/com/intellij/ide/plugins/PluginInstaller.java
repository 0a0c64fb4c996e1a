// Stand-in for the host platform's PluginInstaller: installs and uninstalls plugins and tells its state listeners.
package com.intellij.ide.plugins;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginInstaller {
  private static final List<PluginStateListener> ourStateListeners = new CopyOnWriteArrayList<>();

  private PluginInstaller() {
  }

  public static void addStateListener(@NotNull PluginStateListener listener) {
    ourStateListeners.add(listener);
  }
}

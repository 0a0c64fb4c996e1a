// Stand-in for the host platform's DynamicPluginEnabler: enables and disables plugins without a restart and tells its listeners.
package com.intellij.ide.plugins;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DynamicPluginEnabler {
  private static final List<PluginEnableStateChangedListener> ourListeners = new CopyOnWriteArrayList<>();

  private DynamicPluginEnabler() {
  }

  public static void addPluginStateChangedListener(@NotNull PluginEnableStateChangedListener listener) {
    ourListeners.add(listener);
  }
}

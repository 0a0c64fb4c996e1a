/*
 * Callback that receives one remote-module change event per call.
 */
package com.intellij.lang.javascript.modules.remote;

import org.jetbrains.annotations.NotNull;

public interface JSRemoteModulesChangeListener {
  void onRemoteModuleChanged(@NotNull JSRemoteModulesChangeEvent event);
}

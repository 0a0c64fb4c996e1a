// Stand-in for the settings-sync plug-in's PluginState: a plug-in change that sync would make here (install, uninstall,
// enable, disable), whether it is skipped (here only or everywhere), and the operations a user can choose for it.
package com.intellij.cloudConfig;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import org.jetbrains.annotations.NotNull;

public class PluginState {
  public final @NotNull IdeaPluginDescriptor plugin;
  public final @NotNull Type type;
  public boolean skip;
  public boolean local;

  public PluginState(@NotNull IdeaPluginDescriptor plugin, @NotNull Type type) {
    this.plugin = plugin;
    this.type = type;
  }

  public enum Type {
    Install, Uninstall, Enable, Disable
  }

  public enum Operation {
    Auto, Revert, SkipLocally, SkipEverywhere
  }
}

// Stand-in for the host platform's ExtensionPointAdapter: a listener told once for every extension added or removed.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public abstract class ExtensionPointAdapter<T> implements ExtensionPointListener<T> {
  @Override
  public void extensionAdded(@NotNull T extension, @NotNull PluginDescriptor pluginDescriptor) {
    extensionListChanged();
  }

  @Override
  public void extensionRemoved(@NotNull T extension, @NotNull PluginDescriptor pluginDescriptor) {
    extensionListChanged();
  }

  public abstract void extensionListChanged();
}

// Stand-in for the host platform's RegistryManager: the application bus topic told after any registry value changes.
package com.intellij.openapi.util.registry;

import com.intellij.util.messages.Topic;

public final class RegistryManager {
  public static final Topic<RegistryValueListener> TOPIC = Topic.create("registry changes", RegistryValueListener.class);

  private RegistryManager() {
  }
}

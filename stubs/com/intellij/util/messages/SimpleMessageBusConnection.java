// Stand-in for the host platform's SimpleMessageBusConnection: a connection that can subscribe and disconnect.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public interface SimpleMessageBusConnection {
  <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler);

  void disconnect();
}

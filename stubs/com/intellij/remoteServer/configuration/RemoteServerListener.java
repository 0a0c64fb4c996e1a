// Stand-in for the remote-servers API's RemoteServerListener: told when a server is added to or removed from the list.
package com.intellij.remoteServer.configuration;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface RemoteServerListener {
  Topic<RemoteServerListener> TOPIC = Topic.create("remote servers", RemoteServerListener.class);

  default void serverAdded(@NotNull RemoteServer<?> server) {
  }

  default void serverRemoved(@NotNull RemoteServer<?> server) {
  }
}

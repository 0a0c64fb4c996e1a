// Stand-in for the host platform's jsonRpc MessageServer: takes the messages a client sends.
package org.jetbrains.io.jsonRpc;

import org.jetbrains.annotations.NotNull;

public interface MessageServer {
  void messageReceived(@NotNull Client client, @NotNull CharSequence message);
}

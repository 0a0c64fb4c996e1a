// Stand-in for the host platform's ClientSessionsManager: the client sessions of the application; only the local one runs here.
package com.intellij.openapi.client;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ClientSessionsManager {
  private ClientSessionsManager() {
  }

  /** The application's sessions of the kind: no remote client connects here, so the list holds only the local session. */
  public static @NotNull List<Object> getAppSessions(@NotNull ClientKind kind) {
    return kind == ClientKind.REMOTE ? List.of() : List.of(ClientKind.LOCAL);
  }
}

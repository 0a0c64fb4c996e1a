// Stand-in for the host platform's ConnectionState: a connection status with its message.
package com.intellij.util.io.socketConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.HyperlinkListener;

public class ConnectionState {
  private final ConnectionStatus myStatus;
  private final String myMessage;
  private final HyperlinkListener myMessageLinkListener;

  public ConnectionState(@NotNull ConnectionStatus status, @Nullable String message, @Nullable HyperlinkListener messageLinkListener) {
    myStatus = status;
    myMessage = message;
    myMessageLinkListener = messageLinkListener;
  }

  public ConnectionState(@NotNull ConnectionStatus status) {
    this(status, null, null);
  }

  public @NotNull ConnectionStatus getStatus() {
    return myStatus;
  }

  public @NotNull String getMessage() {
    return myMessage == null ? myStatus.getStatusText() : myMessage;
  }

  public @Nullable HyperlinkListener getMessageLinkListener() {
    return myMessageLinkListener;
  }
}

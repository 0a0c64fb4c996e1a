// Stand-in for the remote-servers framework's TerminalHandlerBase: a terminal tab over a process's output and input streams.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.remoteServer.agent.util.log.TerminalListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a volatile closed flag and an optional resize handler, readable across threads.
 */
public abstract class TerminalHandlerBase extends LoggingHandlerBase {
  private volatile boolean myClosed;
  private volatile TerminalListener.TtyResizeHandler myResizeHandler;

  protected TerminalHandlerBase(@NotNull String presentableName) {
    super(presentableName);
  }

  public void setResizeHandler(@Nullable TerminalListener.TtyResizeHandler resizeHandler) {
    myResizeHandler = resizeHandler;
  }

  public @Nullable TerminalListener.TtyResizeHandler getResizeHandler() {
    return myResizeHandler;
  }

  @Override
  public boolean isClosed() {
    return myClosed;
  }

  @Override
  public void close() {
    myClosed = true;
  }
}

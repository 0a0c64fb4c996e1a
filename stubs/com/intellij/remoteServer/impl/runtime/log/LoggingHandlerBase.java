// Stand-in for the remote-servers framework's LoggingHandlerBase: a named log tab with its component, closed when the deployment ends.
package com.intellij.remoteServer.impl.runtime.log;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public abstract class LoggingHandlerBase implements com.intellij.openapi.Disposable {
  private final String myPresentableName;

  protected LoggingHandlerBase(@NotNull String presentableName) {
    myPresentableName = presentableName;
  }

  public @NotNull String getPresentableName() {
    return myPresentableName;
  }

  public abstract @NotNull JComponent getComponent();

  public abstract boolean isClosed();

  public abstract void close();

  @Override
  public void dispose() {
  }
}

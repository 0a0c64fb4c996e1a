// Stand-in for the remote-servers plug-in's TerminalListener: only the terminal resize callback the Docker pipes use.
package com.intellij.remoteServer.agent.util.log;

public interface TerminalListener {
  @FunctionalInterface
  interface TtyResizeHandler {
    void onTtyResizeRequest(int width, int height);
  }
}

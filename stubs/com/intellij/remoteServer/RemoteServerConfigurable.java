// Stand-in for the remote-servers API's RemoteServerConfigurable: the settings part of one server's configuration.
package com.intellij.remoteServer;

import com.intellij.openapi.options.UnnamedConfigurable;

public abstract class RemoteServerConfigurable implements UnnamedConfigurable {
  /** Whether the host may test the connection with the settings shown. */
  public boolean canCheckConnection() {
    return true;
  }
}

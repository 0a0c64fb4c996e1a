// Stand-in for the host platform's RemoteCredentials: stored connection settings of a remote host.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteCredentials {
  @NotNull String getHost();

  int getPort();

  @Nullable String getUserName();

  @Nullable String getPassword();

  @Nullable String getPassphrase();

  String getPrivateKeyFile();

  @NotNull AuthType getAuthType();

  boolean isSkippingHostKeyVerification();

  @Nullable SshConnectionConfigPatch getConnectionConfigPatch();
}

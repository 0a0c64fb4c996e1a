// Stand-in for the host platform's RemoteCredentialsHolder: plain, settable remote credentials.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only the plain fields are kept here; the platform's holder also copies credentials and saves or
 * loads them.
 */
public class RemoteCredentialsHolder implements RemoteCredentials {
  private String myHost = "";
  private int myPort = 22;
  private String myUserName;
  private String myPassword;
  private String myPassphrase;
  private String myPrivateKeyFile;
  private AuthType myAuthType = AuthType.PASSWORD;
  private boolean mySkippingHostKeyVerification;
  private SshConnectionConfigPatch myConnectionConfigPatch;

  @Override
  public @NotNull String getHost() {
    return myHost;
  }

  public void setHost(@NotNull String host) {
    myHost = host;
  }

  @Override
  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  @Override
  public @Nullable String getUserName() {
    return myUserName;
  }

  public void setUserName(@Nullable String userName) {
    myUserName = userName;
  }

  @Override
  public @Nullable String getPassword() {
    return myPassword;
  }

  public void setPassword(@Nullable String password) {
    myPassword = password;
  }

  @Override
  public @Nullable String getPassphrase() {
    return myPassphrase;
  }

  public void setPassphrase(@Nullable String passphrase) {
    myPassphrase = passphrase;
  }

  @Override
  public @Nullable String getPrivateKeyFile() {
    return myPrivateKeyFile;
  }

  public void setPrivateKeyFile(@Nullable String privateKeyFile) {
    myPrivateKeyFile = privateKeyFile;
  }

  @Override
  public @NotNull AuthType getAuthType() {
    return myAuthType;
  }

  public void setAuthType(@NotNull AuthType authType) {
    myAuthType = authType;
  }

  @Override
  public boolean isSkippingHostKeyVerification() {
    return mySkippingHostKeyVerification;
  }

  public void setSkippingHostKeyVerification(boolean skippingHostKeyVerification) {
    mySkippingHostKeyVerification = skippingHostKeyVerification;
  }

  @Override
  public @Nullable SshConnectionConfigPatch getConnectionConfigPatch() {
    return myConnectionConfigPatch;
  }

  public void setConnectionConfigPatch(@Nullable SshConnectionConfigPatch connectionConfigPatch) {
    myConnectionConfigPatch = connectionConfigPatch;
  }
}

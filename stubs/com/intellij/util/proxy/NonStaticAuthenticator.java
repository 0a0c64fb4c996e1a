// Stand-in for the host platform's NonStaticAuthenticator: a proxy authenticator that is asked per request, given the requesting site, port and prompt.
package com.intellij.util.proxy;

import org.jetbrains.annotations.Nullable;

import java.net.InetAddress;
import java.net.PasswordAuthentication;

public abstract class NonStaticAuthenticator {
  private InetAddress myRequestingSite;
  private int myRequestingPort;
  private String myRequestingPrompt;

  public abstract @Nullable PasswordAuthentication getPasswordAuthentication();

  protected InetAddress getRequestingSite() {
    return myRequestingSite;
  }

  public void setRequestingSite(InetAddress requestingSite) {
    myRequestingSite = requestingSite;
  }

  protected int getRequestingPort() {
    return myRequestingPort;
  }

  public void setRequestingPort(int requestingPort) {
    myRequestingPort = requestingPort;
  }

  protected String getRequestingPrompt() {
    return myRequestingPrompt;
  }

  public void setRequestingPrompt(String requestingPrompt) {
    myRequestingPrompt = requestingPrompt;
  }
}

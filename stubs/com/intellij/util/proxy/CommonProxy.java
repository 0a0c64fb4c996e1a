// Stand-in for the host platform's CommonProxy: the IDE-wide proxy authenticator, which asks the registered per-proxy authenticators in turn.
package com.intellij.util.proxy;

import org.jetbrains.annotations.NotNull;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike the platform's CommonProxy, which is itself a ProxySelector, this stub selects no
 * proxies; it only installs one default Authenticator and keeps the keyed authenticators that it
 * asks in turn.
 */
public final class CommonProxy {
  private static final CommonProxy ourInstance = new CommonProxy();
  private final Map<String, NonStaticAuthenticator> myCustomAuth = new ConcurrentHashMap<>();
  private volatile boolean myInstalled;

  public static @NotNull CommonProxy getInstance() {
    return ourInstance;
  }

  public void setCustomAuth(@NotNull String key, @NotNull NonStaticAuthenticator authenticator) {
    myCustomAuth.put(key, authenticator);
    install();
  }

  /** Installs the IDE-wide authenticator if it is not installed yet. */
  public void ensureAuthenticator() {
    install();
  }

  public void removeCustomAuth(@NotNull String key) {
    myCustomAuth.remove(key);
  }

  private synchronized void install() {
    if (myInstalled) return;
    myInstalled = true;
    Authenticator.setDefault(new Authenticator() {
      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        for (NonStaticAuthenticator authenticator : myCustomAuth.values()) {
          synchronized (authenticator) {
            authenticator.setRequestingSite(getRequestingSite());
            authenticator.setRequestingPort(getRequestingPort());
            authenticator.setRequestingPrompt(getRequestingPrompt());
            PasswordAuthentication result = authenticator.getPasswordAuthentication();
            if (result != null) return result;
          }
        }
        return null;
      }
    });
  }
}

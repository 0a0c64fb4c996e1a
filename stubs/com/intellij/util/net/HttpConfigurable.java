// Stand-in for the host platform's HttpConfigurable: the IDE's HTTP proxy settings.
package com.intellij.util.net;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public class HttpConfigurable {
  private static final HttpConfigurable ourInstance = new HttpConfigurable();

  public static @NotNull HttpConfigurable getInstance() {
    return ourInstance;
  }

  /** The proxies the IDE's own settings name for a URI; with no proxy configured, a direct connection. */
  public @NotNull ProxySelector getOnlyBySettingsSelector() {
    return new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        return List.of(Proxy.NO_PROXY);
      }

      @Override
      public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
      }
    };
  }
}

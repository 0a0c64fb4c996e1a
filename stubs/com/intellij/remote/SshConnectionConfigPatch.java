// Stand-in for the host platform's SshConnectionConfigPatch: per-connection SSH settings that override the defaults (null = not set).
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SshConnectionConfigPatch {
  private HostKeyVerifier myHostKeyVerifier;
  private ProxyParams myProxyParams;
  private Integer myServerAliveInterval;

  public @Nullable HostKeyVerifier getHostKeyVerifier() {
    return myHostKeyVerifier;
  }

  public void setHostKeyVerifier(@Nullable HostKeyVerifier hostKeyVerifier) {
    myHostKeyVerifier = hostKeyVerifier;
  }

  public @Nullable ProxyParams getProxyParams() {
    return myProxyParams;
  }

  public void setProxyParams(@Nullable ProxyParams proxyParams) {
    myProxyParams = proxyParams;
  }

  public @Nullable Integer getServerAliveInterval() {
    return myServerAliveInterval;
  }

  public void setServerAliveInterval(@Nullable Integer serverAliveInterval) {
    myServerAliveInterval = serverAliveInterval;
  }

  public static class HostKeyVerifier {
    private Boolean myHashKnownHosts;
    private StrictHostKeyChecking myStrictHostKeyChecking;

    public @Nullable Boolean getHashKnownHosts() {
      return myHashKnownHosts;
    }

    public void setHashKnownHosts(@Nullable Boolean hashKnownHosts) {
      myHashKnownHosts = hashKnownHosts;
    }

    public @Nullable StrictHostKeyChecking getStrictHostKeyChecking() {
      return myStrictHostKeyChecking;
    }

    public void setStrictHostKeyChecking(@Nullable StrictHostKeyChecking strictHostKeyChecking) {
      myStrictHostKeyChecking = strictHostKeyChecking;
    }
  }

  public static class ProxyParams {
    private Type myProxyType = Type.NO_PROXY;
    private String myProxyHost = "";
    private int myProxyPort;
    private ProxyAuthData myAuthData;

    public ProxyParams() {
    }

    public ProxyParams(@NotNull Type proxyType, @NotNull String proxyHost, int proxyPort, @Nullable ProxyAuthData authData) {
      myProxyType = proxyType;
      myProxyHost = proxyHost;
      myProxyPort = proxyPort;
      myAuthData = authData;
    }

    public @NotNull Type getProxyType() {
      return myProxyType;
    }

    public void setProxyType(@NotNull Type proxyType) {
      myProxyType = proxyType;
    }

    public @NotNull String getProxyHost() {
      return myProxyHost;
    }

    public void setProxyHost(@NotNull String proxyHost) {
      myProxyHost = proxyHost;
    }

    public int getProxyPort() {
      return myProxyPort;
    }

    public void setProxyPort(int proxyPort) {
      myProxyPort = proxyPort;
    }

    public @Nullable ProxyAuthData getAuthData() {
      return myAuthData;
    }

    public void setAuthData(@Nullable ProxyAuthData authData) {
      myAuthData = authData;
    }

    public enum Type {
      NO_PROXY,
      IDE_WIDE_PROXY,
      HTTP,
      SOCKS
    }

    public static class ProxyAuthData {
      private ProxyAuthType myAuthType = ProxyAuthType.NO_AUTHORIZATION;
      private String myUsername = "";
      private String myPassword = "";

      public @NotNull ProxyAuthType getAuthType() {
        return myAuthType;
      }

      public void setAuthType(@NotNull ProxyAuthType authType) {
        myAuthType = authType;
      }

      public @NotNull String getUsername() {
        return myUsername;
      }

      public void setUsername(@NotNull String username) {
        myUsername = username;
      }

      public @NotNull String getPassword() {
        return myPassword;
      }

      public void setPassword(@NotNull String password) {
        myPassword = password;
      }

      public enum ProxyAuthType {
        NO_AUTHORIZATION,
        USER_AND_PASSWORD
      }
    }
  }
}

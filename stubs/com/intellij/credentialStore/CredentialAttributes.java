// Stand-in for the host platform's CredentialAttributes: the key a secret is stored under in the password safe.
package com.intellij.credentialStore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class CredentialAttributes {
  private final String myServiceName;
  private final String myUserName;

  public CredentialAttributes(@NotNull String serviceName) {
    this(serviceName, (String)null);
  }

  public CredentialAttributes(@NotNull String serviceName, @Nullable String userName) {
    myServiceName = serviceName;
    myUserName = userName;
  }

  public CredentialAttributes(@NotNull Class<?> requestor, @Nullable String userName) {
    this(requestor.getName(), userName);
  }

  public @NotNull String getServiceName() {
    return myServiceName;
  }

  public @Nullable String getUserName() {
    return myUserName;
  }

  @Override
  public boolean equals(Object o) {
    // Only the service and user names count here; the platform class has further properties, such
    // as memory-only passwords, and compares them too.
    return o instanceof CredentialAttributes other && myServiceName.equals(other.myServiceName) && Objects.equals(myUserName, other.myUserName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myServiceName, myUserName);
  }
}

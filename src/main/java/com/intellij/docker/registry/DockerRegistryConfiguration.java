package com.intellij.docker.registry;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.GenerateServiceNameKt;
import com.intellij.docker.agent.DockerAuthConfig;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.util.xmlb.annotations.Transient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One configured Docker registry: its name, address, user and the kind of registry (the id of a registry provider). The
 * password is kept in the password safe under the registry's name and address, not in the saved settings.
 */
public class DockerRegistryConfiguration {
  private String myName = "";
  private String myAddress = "";
  private String myUsername;
  private String myEmail;
  private String myRegistryProviderId;
  private String myPassword;

  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  public @NotNull DockerRegistryConfiguration withName(@NotNull String name) {
    setName(name);
    return this;
  }

  public @NotNull String getAddress() {
    return myAddress;
  }

  public void setAddress(@NotNull String address) {
    myAddress = address;
  }

  public @Nullable String getUsername() {
    return myUsername;
  }

  public void setUsername(@Nullable String username) {
    myUsername = username;
  }

  public @Nullable String getEmail() {
    return myEmail;
  }

  public void setEmail(@Nullable String email) {
    myEmail = email;
  }

  public @Nullable String getRegistryProviderId() {
    return myRegistryProviderId;
  }

  public void setRegistryProviderId(@Nullable String registryProviderId) {
    myRegistryProviderId = registryProviderId;
  }

  /**
   * A password held on this object only (never saved); the password safe is read through {@link #getPasswordSafe()}.
   */
  @Transient
  public @Nullable String getPassword() {
    return myPassword;
  }

  public void setPassword(@Nullable String password) {
    myPassword = password;
  }

  @Transient
  public @Nullable String getPasswordSafe() {
    return PasswordSafe.getInstance().getPassword(credentialAttributes());
  }

  public void setPasswordSafe(@NotNull String password) {
    PasswordSafe.getInstance().setPassword(credentialAttributes(), password);
  }

  /**
   * Whether a password for this registry is kept in the password safe.
   */
  @Transient
  public boolean isPasswordSafe() {
    return getPasswordSafe() != null;
  }

  public void clearPasswordSafe() {
    PasswordSafe.getInstance().setPassword(credentialAttributes(), null);
  }

  /**
   * The credentials that pull and push send to this registry.
   */
  public @NotNull DockerAuthConfig getAuthConfig() {
    String username = getUsername();
    String password = getPasswordSafe();
    String email = getEmail();
    String address = getAddress();
    return new DockerAuthConfig() {
      @Override
      public @Nullable String getUsername() {
        return username;
      }

      @Override
      public @Nullable String getPassword() {
        return password;
      }

      @Override
      public @Nullable String getEmail() {
        return email;
      }

      @Override
      public @Nullable String getServerAddress() {
        return address;
      }
    };
  }

  private @NotNull CredentialAttributes credentialAttributes() {
    return new CredentialAttributes(GenerateServiceNameKt.generateServiceName("Docker Registry", myName + " " + myAddress), myUsername);
  }
}

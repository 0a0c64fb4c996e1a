/*
 * Each getter may return null, and the three token getters default to null, so an implementation
 * need only supply username, password, email and server address.
 */
package com.intellij.docker.agent;

import org.jetbrains.annotations.Nullable;

/**
 * Registry credentials handed to pull and push commands.
 */
public interface DockerAuthConfig {
  @Nullable
  String getUsername();

  @Nullable
  String getPassword();

  @Nullable
  String getEmail();

  @Nullable
  String getServerAddress();

  @Nullable
  default String getAuth() {
    return null;
  }

  @Nullable
  default String getIdentityToken() {
    return null;
  }

  @Nullable
  default String getRegistryToken() {
    return null;
  }
}

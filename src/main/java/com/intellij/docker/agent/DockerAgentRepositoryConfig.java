/*
 * Describes a repository target with optional auth, tag and platform.
 */
package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerAgentRepositoryConfig {
  @Nullable
  DockerAuthConfig getAuthConfig();

  @NotNull
  String getQualifiedRepository();

  @NotNull
  default String getQualifiedTag() {
    String tag = getTag();
    String repository = getQualifiedRepository();
    // A null tag leaves the repository bare; otherwise a colon joins them, so "repo" with "v1"
    // gives "repo:v1".
    return tag == null ? repository : repository + ":" + tag;
  }

  @Nullable
  String getTag();

  @Nullable
  String getPlatform();
}

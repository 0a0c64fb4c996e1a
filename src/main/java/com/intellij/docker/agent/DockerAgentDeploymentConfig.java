package com.intellij.docker.agent;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * What to deploy: where the image comes from (see {@link DockerAgentSourceType}), how it is built
 * and tagged, and the container settings of {@link DockerAgentContainerConfig}.
 */
public interface DockerAgentDeploymentConfig extends DockerAgentContainerConfig {
  enum PullImage {ALWAYS, MISSING, NEVER}

  /**
   * Name of a {@link DockerAgentSourceType} constant; by default FILE when a Dockerfile is given,
   * else IMAGE.
   */
  default String sourceType() {
    return (getFile() != null ? DockerAgentSourceType.FILE : DockerAgentSourceType.IMAGE).name();
  }

  default String @Nullable [] getImageTags() {
    return null;
  }

  @Nullable
  default String getDeploymentName() {
    return null;
  }

  @Nullable
  default File getFile() {
    return null;
  }

  @Nullable
  default File getCustomContextFolder() {
    return null;
  }

  default String @Nullable [] getCustomRunOptions() {
    return null;
  }

  default String @Nullable [] getCustomBuildOptions() {
    return null;
  }

  default DockerEnvVar @Nullable [] getBuildArgs() {
    return null;
  }

  default boolean isBuildImageOnly() {
    return false;
  }

  default boolean isKeepExistingContainer() {
    return false;
  }

  default boolean isFileArchive() {
    return false;
  }

  default boolean isCreateContainerOnly() {
    return false;
  }

  default PullImage getPullImage() {
    return PullImage.MISSING;
  }

  default boolean withTty() {
    return false;
  }

  /**
   * Images the container needs besides its own, pulled before an image deployment when missing.
   */
  default String @Nullable [] getImplicitlyRequiredImages() {
    return null;
  }
}

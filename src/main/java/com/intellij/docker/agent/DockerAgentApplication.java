/*
 * Declares an application as seen through a Docker agent: an optional display name, a required
 * unique name and inspection JSON delivered asynchronously. The nested result carries an image id
 * plus optional image and created-container handles.
 */
package com.intellij.docker.agent;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerAgentApplication {
  DockerAgentApplication[] EMPTY_ARRAY = new DockerAgentApplication[0];

  @Nullable
  String getPresentableName();

  @NotNull
  String getUniqueName();

  @NotNull
  CompletableFuture<String> inspectJson();

  interface ContainerUpdateResult {
    @NotNull
    String getImageId();

    @Nullable
    DockerAgentImage getAgentImage();

    @Nullable
    String getCreatedContainerId();

    @Nullable
    DockerAgentContainer getCreatedAgentContainer();
  }
}

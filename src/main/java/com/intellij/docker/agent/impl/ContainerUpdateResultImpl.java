/*
 * Holds a deployment's image, fixed at construction, and the container created from it, set later.
 * getNewAgentContainer and getCreatedAgentContainer return the same field, and
 * getCreatedContainerId derives its id.
 */
package com.intellij.docker.agent.impl;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.agent.DockerAgentImage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of a deployment: the image, and the container once one was created from it.
 */
public class ContainerUpdateResultImpl implements DockerAgentApplication.ContainerUpdateResult {
  private final DockerAgentImage myImage;
  /**
   * Volatile, so a container set on one thread is seen by readers on another; it stays null until
   * setNewAgentContainer runs.
   */
  private volatile DockerAgentContainer myNewAgentContainer;

  public ContainerUpdateResultImpl(@NotNull DockerAgentImage image) {
    myImage = image;
  }

  @Override
  public @NotNull String getImageId() {
    return myImage.getImageId();
  }

  @Override
  public @NotNull DockerAgentImage getAgentImage() {
    return myImage;
  }

  @Nullable
  public DockerAgentContainer getNewAgentContainer() {
    return myNewAgentContainer;
  }

  public void setNewAgentContainer(@Nullable DockerAgentContainer container) {
    myNewAgentContainer = container;
  }

  @Override
  public @Nullable String getCreatedContainerId() {
    // Read once into a local, so a concurrent reset to null between the check and the call cannot
    // throw.
    DockerAgentContainer container = myNewAgentContainer;
    return container == null ? null : container.getContainerId();
  }

  @Override
  public @Nullable DockerAgentContainer getCreatedAgentContainer() {
    return myNewAgentContainer;
  }
}

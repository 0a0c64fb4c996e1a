package com.intellij.docker.compose.service.commands;

import org.jetbrains.annotations.NotNull;

/**
 * A path of an image or container that a service command shares with the service: through a named
 * volume filled by a helper service, or through volumes_from of the container.
 */
public final class SharedVolume {
  private final @NotNull String myServiceName;
  private final @NotNull String myImage;
  private final @NotNull String myContainer;
  private final @NotNull String myVolumePath;
  private final @NotNull String myVolumeName;

  public SharedVolume(@NotNull String serviceName,
                      @NotNull String image,
                      @NotNull String container,
                      @NotNull String volumePath,
                      @NotNull String volumeName) {
    myServiceName = serviceName;
    myImage = image;
    myContainer = container;
    myVolumePath = volumePath;
    myVolumeName = volumeName;
  }

  public @NotNull String getServiceName() {
    return myServiceName;
  }

  public @NotNull String getImage() {
    return myImage;
  }

  public @NotNull String getContainer() {
    return myContainer;
  }

  public @NotNull String getVolumePath() {
    return myVolumePath;
  }

  public @NotNull String getVolumeName() {
    return myVolumeName;
  }

  @Override
  public String toString() {
    return myVolumeName + ":" + myVolumePath;
  }
}

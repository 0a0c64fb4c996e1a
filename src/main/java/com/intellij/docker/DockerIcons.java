/*
 * Holds the plug-in's icons as shared constants. Each one is created when the class is first
 * initialized, by passing a resource path and this class's class loader to the application's icon
 * manager. After that, callers read the fields directly and nothing here changes.
 */
package com.intellij.docker;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The Docker plugin's icons, loaded by path from its own resources; where an image is missing the
 * icon manager hands out a blank placeholder.
 */
public final class DockerIcons {
  /**
   * Static fields are initialized in declaration order during class initialization, so the first
   * use of any one of these nineteen icons requests all of them from the icon manager.
   */
  public static final @NotNull Icon Docker = load("icons/docker.svg");
  public static final @NotNull Icon Docker_toolwin = load("icons/docker_toolwin.svg");
  public static final @NotNull Icon DockerFile_1 = load("icons/dockerFile.svg");
  public static final @NotNull Icon DockerComposeFile = load("icons/dockerComposeFile.svg");
  public static final @NotNull Icon DockerComposeService = load("icons/dockerComposeService.svg");
  public static final @NotNull Icon DockerComposeServiceStopped = load("icons/dockerComposeServiceStopped.svg");
  public static final @NotNull Icon DockerComposeScaledService = load("icons/dockerComposeScaledService.svg");
  public static final @NotNull Icon DockerComposeScaledServiceStopped = load("icons/dockerComposeScaledServiceStopped.svg");
  public static final @NotNull Icon ContainersList_2 = load("icons/containersList.svg");
  /**
   * The grey variant has its own image file, so it is a separate resource and not a recoloured
   * copy of ContainersList_2.
   */
  public static final @NotNull Icon ContainersList_2_grey = load("icons/containersList_grey.svg");
  public static final @NotNull Icon ContainersList_3 = load("icons/containersList_3.svg");
  public static final @NotNull Icon ImagesList_2 = load("icons/imagesList.svg");
  public static final @NotNull Icon SingleImage = load("icons/singleImage.svg");
  public static final @NotNull Icon SingleRunningContainer = load("icons/singleRunningContainer.svg");
  public static final @NotNull Icon SingleStoppedContainer = load("icons/singleStoppedContainer.svg");
  public static final @NotNull Icon Network = load("icons/network.svg");
  public static final @NotNull Icon Volume = load("icons/volume.svg");
  public static final @NotNull Icon PullImage = load("icons/pullImage.svg");
  public static final @NotNull Icon PushImage = load("icons/pushImage.svg");

  /**
   * Every field goes through this one helper, so a change to how icons are resolved, such as a
   * different class loader, applies to all of them.
   */
  private static @NotNull Icon load(@NotNull String path) {
    return IconManager.getInstance().getIcon(path, DockerIcons.class.getClassLoader());
  }
}

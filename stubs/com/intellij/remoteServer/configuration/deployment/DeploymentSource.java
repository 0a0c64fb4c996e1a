// Stand-in for the remote-servers API's DeploymentSource: what a run configuration deploys (an image, a Dockerfile, a compose file).
package com.intellij.remoteServer.configuration.deployment;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.File;

public interface DeploymentSource {
  @Nls
  @NotNull
  String getPresentableName();

  @Nullable
  Icon getIcon();

  boolean isValid();

  @NotNull
  DeploymentSourceType<?> getType();

  /** The file deployed, for sources that are one; null for the others. */
  default @Nullable File getFile() {
    return null;
  }
}

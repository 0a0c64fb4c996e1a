// Stand-in for the remote-servers API's DeploymentSourceType: a kind of thing a run configuration deploys
// (extension point com.intellij.remoteServer.deploymentSource.type).
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public abstract class DeploymentSourceType<S> {
  public static final ExtensionPointName<DeploymentSourceType<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.remoteServer.deploymentSource.type");

  private final String myId;

  protected DeploymentSourceType(@NotNull String id) {
    myId = id;
  }

  public final @NotNull String getId() {
    return myId;
  }
}

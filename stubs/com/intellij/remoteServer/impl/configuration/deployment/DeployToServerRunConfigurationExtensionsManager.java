// Stand-in for the remote-servers framework's DeployToServerRunConfigurationExtensionsManager: lets run-configuration extensions patch a deployment task.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import org.jetbrains.annotations.NotNull;

public final class DeployToServerRunConfigurationExtensionsManager {
  private static final DeployToServerRunConfigurationExtensionsManager INSTANCE = new DeployToServerRunConfigurationExtensionsManager();

  public static @NotNull DeployToServerRunConfigurationExtensionsManager getInstance() {
    return INSTANCE;
  }

  /** Hands the task to the registered deploy-to-server run-configuration extensions; the stand-in host has none. */
  public void patchDeploymentTask(@NotNull DeploymentTask<?> task) {
  }
}

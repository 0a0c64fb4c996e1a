// Stand-in for the remote-servers framework's DeploymentConfigurationManager: a project's deploy run configurations of one server type.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class DeploymentConfigurationManager {
  private final Project myProject;

  private DeploymentConfigurationManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DeploymentConfigurationManager getInstance(@NotNull Project project) {
    // Makes a new manager on each call, unlike the platform, which returns the project's one
    // service instance.
    return new DeploymentConfigurationManager(project);
  }

  public @NotNull List<RunnerAndConfigurationSettings> getDeploymentConfigurations(@NotNull ServerType<?> serverType) {
    return RunManager.Companion.getInstance(myProject).getConfigurationSettingsList(DeployToServerConfigurationType.getDeployConfigurationType(serverType));
  }
}

// Stand-in for the remote-servers framework's DeployToServerRunConfiguration: a run configuration deploying a source to a server.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeployToServerRunConfiguration<S extends ServerConfiguration, D extends DeploymentConfiguration> implements RunConfiguration {
  private final Project myProject;
  private final ServerType<S> myServerType;
  private String myName;
  private String myServerName;
  private DeploymentSource myDeploymentSource;
  private D myDeploymentConfiguration;

  public DeployToServerRunConfiguration(@NotNull Project project, @NotNull String name, @NotNull ServerType<S> serverType) {
    myProject = project;
    myName = name;
    myServerType = serverType;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  public @NotNull ServerType<S> getServerType() {
    return myServerType;
  }

  public @Nullable String getServerName() {
    return myServerName;
  }

  public void setServerName(@Nullable String serverName) {
    myServerName = serverName;
  }

  public @Nullable DeploymentSource getDeploymentSource() {
    return myDeploymentSource;
  }

  public void setDeploymentSource(@Nullable DeploymentSource deploymentSource) {
    myDeploymentSource = deploymentSource;
  }

  public D getDeploymentConfiguration() {
    return myDeploymentConfiguration;
  }

  public void setDeploymentConfiguration(D deploymentConfiguration) {
    myDeploymentConfiguration = deploymentConfiguration;
  }
}

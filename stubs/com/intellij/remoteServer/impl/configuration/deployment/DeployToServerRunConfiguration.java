// Stand-in for the remote-servers framework's DeployToServerRunConfiguration: a run configuration deploying a source to a server.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server name, deployment source and deployment settings live only in memory here, whereas the
 * platform's run configuration also reads and writes them with the saved configuration.
 */
public class DeployToServerRunConfiguration<S extends ServerConfiguration, D extends DeploymentConfiguration> extends RunConfigurationBase<Object> {
  private final ServerType<S> myServerType;
  private String myServerName;
  private DeploymentSource myDeploymentSource;
  private D myDeploymentConfiguration;

  public DeployToServerRunConfiguration(@NotNull Project project, @NotNull String name, @NotNull ServerType<S> serverType) {
    super(project, null, name);
    myServerType = serverType;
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

  /** The run state of the first provider that knows the named server and the deployment; null where none does. */
  @Override
  public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    RemoteServer<S> server = myServerName == null ? null : RemoteServersManager.getInstance().findByName(myServerName, myServerType);
    if (server == null) throw new ExecutionException("Server is not specified");
    if (myDeploymentSource == null) throw new ExecutionException("Deployment is not selected");
    for (DeployToServerStateProvider provider : DeployToServerStateProvider.EP_NAME.getExtensionList()) {
      RunProfileState state = provider.getState(server, executor, environment, myDeploymentSource, myDeploymentConfiguration);
      if (state != null) return state;
    }
    // Where no provider answers, this stub gives null, whereas the platform falls back to its own
    // deploy-to-server run state.
    return null;
  }
}

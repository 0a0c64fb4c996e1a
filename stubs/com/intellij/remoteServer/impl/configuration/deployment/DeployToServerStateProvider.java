// Stand-in for the remote-servers framework's DeployToServerStateProvider: makes the run state of a deploy-to-server run for the servers it knows.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeployToServerStateProvider {
  ExtensionPointName<DeployToServerStateProvider> EP_NAME = ExtensionPointName.create("com.intellij.remoteServer.deployToServerStateProvider");

  /** The run state for this server and configuration, or null to leave it to other providers. */
  @Nullable RunProfileState getState(@NotNull RemoteServer<?> server, @NotNull Executor executor, @NotNull ExecutionEnvironment env,
                                     @NotNull DeploymentSource source, @NotNull DeploymentConfiguration config);
}

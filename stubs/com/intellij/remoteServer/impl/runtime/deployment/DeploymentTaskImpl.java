// Stand-in for the remote-servers framework's DeploymentTaskImpl: the deployment task a deploy-to-server run creates.
package com.intellij.remoteServer.impl.runtime.deployment;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the source, configuration, project, optional debug connector and execution environment
 * given at construction; debug mode is simply whether a debug connector was passed.
 */
public class DeploymentTaskImpl<D extends DeploymentConfiguration> implements DeploymentTask<D> {
  private final DeploymentSource mySource;
  private final D myConfiguration;
  private final Project myProject;
  private final DebugConnector<?, ?> myDebugConnector;
  private final ExecutionEnvironment myExecutionEnvironment;

  public DeploymentTaskImpl(@NotNull DeploymentSource source, @NotNull D configuration, @NotNull Project project,
                            @Nullable DebugConnector<?, ?> debugConnector, @NotNull ExecutionEnvironment executionEnvironment) {
    mySource = source;
    myConfiguration = configuration;
    myProject = project;
    myDebugConnector = debugConnector;
    myExecutionEnvironment = executionEnvironment;
  }

  @Override
  public @NotNull DeploymentSource getSource() {
    return mySource;
  }

  @Override
  public @NotNull D getConfiguration() {
    return myConfiguration;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public boolean isDebugMode() {
    return myDebugConnector != null;
  }

  @Override
  public @NotNull ExecutionEnvironment getExecutionEnvironment() {
    return myExecutionEnvironment;
  }

  public @Nullable DebugConnector<?, ?> getDebugConnector() {
    return myDebugConnector;
  }
}

// Stand-in for the remote-servers framework's DeployToServerConfigurationType: the run configuration kind that deploys to servers of one type.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeployToServerConfigurationType implements ConfigurationType {
  private static final Map<String, DeployToServerConfigurationType> ourTypes = new ConcurrentHashMap<>();

  private final ServerType<?> myServerType;
  private final DeployToServerConfigurationFactory myFactory = new DeployToServerConfigurationFactory();

  private DeployToServerConfigurationType(@NotNull ServerType<?> serverType) {
    myServerType = serverType;
  }

  /** The one configuration type for the server type. */
  public static @NotNull DeployToServerConfigurationType getDeployConfigurationType(@NotNull ServerType<?> serverType) {
    return ourTypes.computeIfAbsent(serverType.getId(), id -> new DeployToServerConfigurationType(serverType));
  }

  @Override
  public @NotNull String getId() {
    return myServerType.getId() + "-deploy";
  }

  @Override
  public @NotNull String getDisplayName() {
    return myServerType.getPresentableName();
  }

  public @NotNull ServerType<?> getServerType() {
    return myServerType;
  }

  public @NotNull DeployToServerConfigurationFactory getFactory() {
    return myFactory;
  }

  /** Makes the deploy run configurations of this type, named after the server type until the caller names them. */
  public final class DeployToServerConfigurationFactory extends ConfigurationFactory {
    private DeployToServerConfigurationFactory() {
      super(DeployToServerConfigurationType.this);
    }

    public @NotNull DeployToServerRunConfiguration<?, ?> createTemplateConfiguration(@NotNull Project project) {
      return new DeployToServerRunConfiguration<>(project, myServerType.getPresentableName(), myServerType);
    }
  }
}

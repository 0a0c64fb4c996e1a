// Stand-in for the remote-servers framework's standard deploy-to-server runner: runs a deployment configuration's state as a plain run.
package com.intellij.remoteServer.impl.runtime;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.BasicProgramRunner;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import org.jetbrains.annotations.NotNull;

public class DeployToServerRunner extends BasicProgramRunner {
  @Override
  public @NotNull String getRunnerId() {
    return "DeployToServer";
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return profile instanceof DeployToServerRunConfiguration;
  }
}

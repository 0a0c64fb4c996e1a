/*
 * Stops a Compose service. It is enabled only when the inherited check passes and at least one of
 * the service's containers is running.
 */
package com.intellij.docker.action.compose;

import com.intellij.docker.runtimes.ComposeServiceRuntime;
import com.intellij.docker.runtimes.ComposeServiceRuntimeKt;
import com.intellij.remoteServer.util.ServerRuntimeException;

import org.jetbrains.annotations.Nullable;

class ComposeStopAction extends ComposeServiceActionBase {
  public ComposeStopAction() {
    super(true);
  }

  @Override
  protected void doActionPerformed(ComposeServiceRuntime serviceRuntime) throws ServerRuntimeException {
    serviceRuntime.stopService();
  }

  @Override
  protected boolean isEnabled(@Nullable ComposeServiceRuntime serviceRuntime) {
    // The null test guards the helper call because this override receives a nullable runtime.
    return super.isEnabled(serviceRuntime) && serviceRuntime != null && ComposeServiceRuntimeKt.isAnyContainerRunning(serviceRuntime);
  }
}

// Stand-in for the host platform's TargetEnvironmentRequest: what a run needs from its target (uploads, port bindings), before the target is prepared.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TargetEnvironmentRequest {
  @NotNull TargetPlatform getTargetPlatform();

  @Nullable TargetEnvironmentConfiguration getConfiguration();

  @NotNull Set<TargetEnvironment.UploadRoot> getUploadVolumes();

  default @NotNull Set<TargetEnvironment.DownloadRoot> getDownloadVolumes() {
    return Collections.emptySet();
  }

  @NotNull Set<TargetEnvironment.TargetPortBinding> getTargetPortBindings();

  @NotNull Set<TargetEnvironment.LocalPortBinding> getLocalPortBindings();

  @NotNull TargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) throws ExecutionException;
}

// Stand-in for the host platform's LocalTargetEnvironmentRequest: a run on this machine; uploads and port bindings map to themselves.
package com.intellij.execution.target.local;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects upload roots and port bindings in insertion order and keeps a parent environment type,
 * which defaults to CONSOLE. prepareEnvironment builds a LocalTargetEnvironment from the sets as
 * they are at that call.
 */
public class LocalTargetEnvironmentRequest implements TargetEnvironmentRequest {
  private final Set<TargetEnvironment.UploadRoot> myUploadVolumes = new LinkedHashSet<>();
  private final Set<TargetEnvironment.TargetPortBinding> myTargetPortBindings = new LinkedHashSet<>();
  private final Set<TargetEnvironment.LocalPortBinding> myLocalPortBindings = new LinkedHashSet<>();
  private GeneralCommandLine.ParentEnvironmentType myParentEnvironmentType = GeneralCommandLine.ParentEnvironmentType.CONSOLE;

  @Override
  public @NotNull TargetPlatform getTargetPlatform() {
    return TargetPlatform.CURRENT;
  }

  @Override
  public @Nullable TargetEnvironmentConfiguration getConfiguration() {
    return null;
  }

  @Override
  public @NotNull Set<TargetEnvironment.UploadRoot> getUploadVolumes() {
    return myUploadVolumes;
  }

  @Override
  public @NotNull Set<TargetEnvironment.TargetPortBinding> getTargetPortBindings() {
    return myTargetPortBindings;
  }

  @Override
  public @NotNull Set<TargetEnvironment.LocalPortBinding> getLocalPortBindings() {
    return myLocalPortBindings;
  }

  public @NotNull GeneralCommandLine.ParentEnvironmentType getParentEnvironmentType() {
    return myParentEnvironmentType;
  }

  public void setParentEnvironmentType(@NotNull GeneralCommandLine.ParentEnvironmentType parentEnvironmentType) {
    myParentEnvironmentType = parentEnvironmentType;
  }

  @Override
  public @NotNull LocalTargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) {
    return new LocalTargetEnvironment(this);
  }
}

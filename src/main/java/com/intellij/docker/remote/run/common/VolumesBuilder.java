package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the volume bindings of a container's deployment config, in the order they are added.
 */
public final class VolumesBuilder {
  private final List<DockerVolumeBinding> myBindings = new ArrayList<>();

  private VolumesBuilder() {
  }

  public static @NotNull VolumesBuilder builder() {
    return new VolumesBuilder();
  }

  /**
   * Binds a host path, or a named volume when the source is a plain name, at the container path.
   */
  public @NotNull VolumesBuilder addBoundVolume(@NotNull String containerPath, @Nullable String hostPathOrVolumeName) {
    myBindings.add(new DockerVolumeBindingImpl(containerPath, hostPathOrVolumeName, false));
    return this;
  }

  public DockerVolumeBinding @NotNull [] build() {
    return myBindings.toArray(new DockerVolumeBinding[0]);
  }
}

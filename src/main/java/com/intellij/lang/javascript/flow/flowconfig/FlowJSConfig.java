package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A Flow project: the directory that holds a {@code .flowconfig}, which the Flow server checks.
 */
public final class FlowJSConfig {
  private final @NotNull VirtualFile myConfigDirectory;

  public FlowJSConfig(@NotNull VirtualFile configDirectory) {
    myConfigDirectory = configDirectory;
  }

  public @NotNull VirtualFile getConfigDirectory() {
    return myConfigDirectory;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FlowJSConfig config && myConfigDirectory.equals(config.myConfigDirectory);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myConfigDirectory);
  }
}

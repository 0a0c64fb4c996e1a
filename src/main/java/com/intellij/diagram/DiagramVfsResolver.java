package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a diagram element into a qualified name that a diagram file can keep, and back.
 */
public interface DiagramVfsResolver<T> {
  @Nullable
  String getQualifiedName(@Nullable T element);

  @Nullable
  T resolveElementByFQN(@NotNull String fqn, @NotNull Project project);
}

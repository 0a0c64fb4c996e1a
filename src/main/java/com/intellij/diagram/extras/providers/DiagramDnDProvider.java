package com.intellij.diagram.extras.providers;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accepts objects dropped on a diagram and turns them into the diagram's own elements.
 */
public interface DiagramDnDProvider<T> {
  boolean isAcceptedForDnD(Object o, @NotNull Project project);

  T @Nullable [] wrapToModelObject(Object o, @NotNull Project project);
}

package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Gives elements related to a diagram element (e.g. its dependencies), which the user may add to the diagram.
 */
public interface DiagramElementsProvider<T> {
  DiagramElementsProvider[] EMPTY_ARRAY = new DiagramElementsProvider[0];

  T @NotNull [] getElements(T element, @NotNull Project project);

  @NotNull
  @Nls
  String getName();
}

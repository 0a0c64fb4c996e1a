package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * A part of a diagram provider (element manager, extras) that is told which provider it belongs to.
 */
public interface DiagramProviderHolder<T> {
  void setUmlProvider(@NotNull DiagramProvider<T> provider);
}

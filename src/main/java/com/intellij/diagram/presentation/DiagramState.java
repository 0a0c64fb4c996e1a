package com.intellij.diagram.presentation;

import com.intellij.diagram.DiagramProvider;

import org.jetbrains.annotations.Nullable;

/**
 * The former view state of a diagram; only its empty form remains.
 */
@Deprecated
public final class DiagramState {
  private final @Nullable DiagramProvider<?> myProvider;

  private DiagramState(@Nullable DiagramProvider<?> provider) {
    myProvider = provider;
  }

  public static DiagramState empty(@Nullable DiagramProvider<?> provider) {
    return new DiagramState(provider);
  }

  public @Nullable DiagramProvider<?> getProvider() {
    return myProvider;
  }
}

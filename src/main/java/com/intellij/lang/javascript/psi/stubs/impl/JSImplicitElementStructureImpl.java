package com.intellij.lang.javascript.psi.stubs.impl;

import org.jetbrains.annotations.NotNull;

/**
 * The stored form of an implicit element: what its builder was given.
 */
public class JSImplicitElementStructureImpl {
  final @NotNull JSImplicitElementImpl.Builder myBuilder;

  public JSImplicitElementStructureImpl(@NotNull JSImplicitElementImpl.Builder builder) {
    myBuilder = builder;
  }
}

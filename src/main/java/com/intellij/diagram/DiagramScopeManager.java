package com.intellij.diagram;

import com.intellij.psi.search.scope.packageSet.NamedScope;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the scope that limits which elements a diagram shows.
 */
public class DiagramScopeManager<T> {
  private volatile @Nullable NamedScope myCurrentScope;

  public @Nullable NamedScope getCurrentScope() {
    return myCurrentScope;
  }

  public void setCurrentScope(@Nullable NamedScope scope) {
    myCurrentScope = scope;
  }
}

// Stand-in for the host platform's AbstractTestProxy: a node of a test tree (name, location, leaf, state).
package com.intellij.execution.testframework;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTestProxy {
  public abstract @NotNull String getName();

  public abstract boolean isLeaf();

  public abstract @Nullable String getLocationUrl();

  public abstract boolean isDefect();
}

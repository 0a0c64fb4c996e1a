// Stand-in for the version control plug-in's PushSpec: a push's source and target.
package com.intellij.dvcs.push;

import org.jetbrains.annotations.NotNull;

public class PushSpec<S extends PushSource, T extends PushTarget> {
  private final S mySource;
  private final T myTarget;

  public PushSpec(@NotNull S source, @NotNull T target) {
    mySource = source;
    myTarget = target;
  }

  public @NotNull S getSource() {
    return mySource;
  }

  public @NotNull T getTarget() {
    return myTarget;
  }
}

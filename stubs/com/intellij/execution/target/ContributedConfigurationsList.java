// Stand-in for the host platform's ContributedConfigurationsList: the configurations (e.g. language runtimes) a run target holds.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContributedConfigurationsList<C, T> {
  private final List<C> myConfigs = new ArrayList<>();

  public void addConfig(@NotNull C config) {
    myConfigs.add(config);
  }

  /** The configurations whose type is known. */
  public @NotNull List<C> resolvedConfigs() {
    return Collections.unmodifiableList(myConfigs);
  }
}

package com.intellij.lang.javascript.buildTools.grunt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task registered with a list of other tasks, which it runs in order.
 */
public class GruntAliasTask extends GruntTask {
  private final List<String> myDependencies;

  public GruntAliasTask(@NotNull GruntfileStructure structure, @NotNull String name, @Nullable String info, @Nullable String filePath,
                        boolean multi, @NotNull List<String> dependencies) {
    super(structure, name, info, filePath, multi);
    myDependencies = List.copyOf(dependencies);
  }

  public @NotNull List<String> getDependencies() {
    return myDependencies;
  }
}

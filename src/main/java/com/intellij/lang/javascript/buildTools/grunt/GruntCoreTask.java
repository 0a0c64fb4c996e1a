package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task with a function of its own; a multi task has targets ("task:target") from the Grunt config.
 */
public class GruntCoreTask extends GruntTask {
  private final List<GruntTask> myTargetTasks;

  public GruntCoreTask(@NotNull GruntfileStructure structure, @NotNull String name, @Nullable String info, @Nullable String filePath,
                       boolean multi, @NotNull List<String> targets) {
    super(structure, name, info, filePath, multi);
    myTargetTasks = ContainerUtil.map(targets, target -> new GruntTargetTask(this, target));
  }

  public @NotNull List<GruntTask> getTargetTasks() {
    return myTargetTasks;
  }
}

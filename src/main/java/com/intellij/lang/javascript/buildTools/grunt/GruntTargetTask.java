/*
 * Models one target of a Grunt core task. It takes its structure and file path from the core task
 * and has no description or multi flag. Its name joins the two parts with a colon, so core task
 * "uglify" and target "dist" give "uglify:dist".
 */
package com.intellij.lang.javascript.buildTools.grunt;

import org.jetbrains.annotations.NotNull;

/**
 * One target of a multi task, run as "task:target".
 */
public class GruntTargetTask extends GruntTask {
  private final GruntCoreTask myCoreTask;
  private final String myTargetName;

  public GruntTargetTask(@NotNull GruntCoreTask coreTask, @NotNull String targetName) {
    super(coreTask.getStructure(), coreTask.getName() + ":" + targetName, null, coreTask.getFilePath(), false);
    myCoreTask = coreTask;
    myTargetName = targetName;
  }

  public @NotNull GruntCoreTask getCoreTask() {
    return myCoreTask;
  }

  public @NotNull String getTargetName() {
    return myTargetName;
  }
}

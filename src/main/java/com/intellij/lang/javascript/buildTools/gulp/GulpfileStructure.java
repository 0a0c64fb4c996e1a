package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The tasks of one gulpfile, in the order gulp listed them.
 */
public class GulpfileStructure extends JsbtFileStructure {
  private List<GulpTask> myTasks = List.of();

  public GulpfileStructure(@NotNull VirtualFile gulpfile) {
    super(gulpfile);
  }

  public void setTasks(@NotNull List<GulpTask> tasks) {
    myTasks = List.copyOf(tasks);
  }

  public @NotNull List<GulpTask> getTasks() {
    return myTasks;
  }

  @Override
  public @NotNull List<String> getTaskNames() {
    return ContainerUtil.map(myTasks, GulpTask::getName);
  }
}

/*
 * Keeps the alias tasks and core tasks of one Gruntfile as two read-only lists, both empty until
 * setTasks replaces them.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The tasks of one Gruntfile: alias tasks and core tasks, in the order Grunt listed them.
 */
public class GruntfileStructure extends JsbtFileStructure {
  private List<GruntAliasTask> myAliasTasks = List.of();
  private List<GruntCoreTask> myCoreTasks = List.of();

  public GruntfileStructure(@NotNull VirtualFile gruntfile) {
    super(gruntfile);
  }

  /**
   * Both lists are replaced together with copies, so later changes to the caller's lists do not
   * show here; List.copyOf also throws on a null element.
   */
  public void setTasks(@NotNull List<GruntAliasTask> aliasTasks, @NotNull List<GruntCoreTask> coreTasks) {
    myAliasTasks = List.copyOf(aliasTasks);
    myCoreTasks = List.copyOf(coreTasks);
  }

  public @NotNull List<GruntAliasTask> getAliasTasks() {
    return myAliasTasks;
  }

  public @NotNull List<GruntCoreTask> getCoreTasks() {
    return myCoreTasks;
  }

  /**
   * Alias task names come first, then core task names, each in list order, in a new mutable list;
   * a name found in both lists appears twice.
   */
  @Override
  public @NotNull List<String> getTaskNames() {
    List<String> names = new ArrayList<>();
    for (GruntAliasTask task : myAliasTasks) {
      names.add(task.getName());
    }
    for (GruntCoreTask task : myCoreTasks) {
      names.add(task.getName());
    }
    return names;
  }
}

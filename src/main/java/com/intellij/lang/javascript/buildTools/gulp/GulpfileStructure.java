package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtTree;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

  public @NotNull VirtualFile getGulpfile() {
    return getBuildfile();
  }

  /** The gulpfile a tree node stands for; null for a node of anything else. */
  public static @Nullable GulpfileStructure getUserObject(@Nullable DefaultMutableTreeNode node) {
    return JsbtTree.getUserObject(node, GulpfileStructure.class);
  }

  public @NotNull List<GulpTask> getTasks() {
    return myTasks;
  }

  @Override
  public @NotNull List<String> getTaskNames() {
    return ContainerUtil.map(myTasks, GulpTask::getName);
  }
}

package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtTree;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task of a gulpfile, with the tasks it runs (in series or in parallel) in the order gulp lists them.
 */
public class GulpTask {
  private final GulpfileStructure myStructure;
  private final String myName;
  private final List<String> myDependencies;

  public GulpTask(@NotNull GulpfileStructure structure, @NotNull String name, @NotNull List<String> dependencies) {
    myStructure = structure;
    myName = name;
    myDependencies = List.copyOf(dependencies);
  }

  public @NotNull GulpfileStructure getStructure() {
    return myStructure;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull List<String> getDependencies() {
    return myDependencies;
  }

  /** The task a tree node stands for; null for a node of anything else. */
  public static @Nullable GulpTask getUserObject(@Nullable DefaultMutableTreeNode node) {
    return JsbtTree.getUserObject(node, GulpTask.class);
  }

  @Override
  public String toString() {
    return myName;
  }
}

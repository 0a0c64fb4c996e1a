// Stand-in for the host platform's AbstractTreeNode: a node of a project-view tree holding a value.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

public abstract class AbstractTreeNode<T> {
  private final Project myProject;
  private T myValue;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public final Project getProject() {
    return myProject;
  }

  public final T getValue() {
    return myValue;
  }

  public final void setValue(T value) {
    myValue = value;
  }
}

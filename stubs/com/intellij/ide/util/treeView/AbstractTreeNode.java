// Stand-in for the host platform's AbstractTreeNode: a node of a project-view tree holding a value.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

public abstract class AbstractTreeNode<T> {
  protected final Project myProject;
  private T myValue;
  private AbstractTreeNode<?> myParent;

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

  /** The node this one is shown under; the tree sets it when it takes the node as a child. */
  public AbstractTreeNode<?> getParent() {
    return myParent;
  }

  public void setParent(AbstractTreeNode<?> parent) {
    myParent = parent;
  }
}

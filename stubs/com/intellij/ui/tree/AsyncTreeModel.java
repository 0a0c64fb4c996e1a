// Stand-in for the host platform's AsyncTreeModel: a tree model that reads another one (here on the calling thread).
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AsyncTreeModel implements TreeModel {
  private final TreeModel myModel;

  /**
   * The parent is ignored and calls reach the wrapped model on the caller's thread; the platform
   * model loads in the background.
   */
  public AsyncTreeModel(@NotNull TreeModel model, @NotNull Disposable parent) {
    myModel = model;
  }

  @Override
  public Object getRoot() {
    return myModel.getRoot();
  }

  @Override
  public Object getChild(Object parent, int index) {
    return myModel.getChild(parent, index);
  }

  @Override
  public int getChildCount(Object parent) {
    return myModel.getChildCount(parent);
  }

  @Override
  public boolean isLeaf(Object node) {
    return myModel.isLeaf(node);
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
    myModel.valueForPathChanged(path, newValue);
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return myModel.getIndexOfChild(parent, child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener listener) {
    myModel.addTreeModelListener(listener);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener listener) {
    myModel.removeTreeModelListener(listener);
  }
}

// Stand-in for the host platform's AbstractTreeModel: a Swing tree model that keeps its listeners and tells them of changes.
package com.intellij.util.ui.tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractTreeModel implements TreeModel {
  protected final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public Object getRoot() {
    // The root is null in this stub, whereas the real class leaves the root to its subclasses.
    return null;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public void addTreeModelListener(@NotNull TreeModelListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeTreeModelListener(@NotNull TreeModelListener listener) {
    listeners.remove(listener);
  }

  protected void treeStructureChanged(@Nullable TreePath path, int @Nullable [] indices, Object @Nullable [] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener listener : listeners) listener.treeStructureChanged(event);
  }

  protected void treeNodesChanged(@Nullable TreePath path, int @Nullable [] indices, Object @Nullable [] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener listener : listeners) listener.treeNodesChanged(event);
  }
}

// Stand-in for the host platform's StructureTreeModel: a Swing tree model over a tree structure, children sorted by a comparator.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StructureTreeModel<S extends SimpleTreeStructure> implements TreeModel, Disposable {
  private final S myStructure;
  private final @Nullable Comparator<Object> myComparator;
  private final List<TreeModelListener> myListeners = new CopyOnWriteArrayList<>();

  @SuppressWarnings("unchecked")
  public StructureTreeModel(@NotNull S structure, @Nullable Comparator<?> comparator, @NotNull Disposable parent) {
    myStructure = structure;
    myComparator = (Comparator<Object>)comparator;
  }

  public @NotNull S getTreeStructure() {
    return myStructure;
  }

  private Object[] children(Object parent) {
    Object[] children = myStructure.getChildElements(parent).clone();
    if (myComparator != null) Arrays.sort(children, myComparator);
    return children;
  }

  /** Tells the listeners that the whole tree may have changed. */
  public void invalidateAsync() {
    TreeModelEvent event = new TreeModelEvent(this, new TreePath(getRoot()));
    for (TreeModelListener listener : myListeners) listener.treeStructureChanged(event);
  }

  @Override
  public Object getRoot() {
    // Structure elements serve directly as tree nodes here, whereas the platform's model wraps
    // each element in its own tree node.
    return myStructure.getRootElement();
  }

  @Override
  public Object getChild(Object parent, int index) {
    return children(parent)[index];
  }

  @Override
  public int getChildCount(Object parent) {
    return myStructure.getChildElements(parent).length;
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return Arrays.asList(children(parent)).indexOf(child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public void dispose() {
    myListeners.clear();
  }
}

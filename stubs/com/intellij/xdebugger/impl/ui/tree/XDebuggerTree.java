// Stand-in for the host debugger framework's XDebuggerTree: a Swing tree of debugger nodes (values, messages) that tells its
// listeners when nodes load.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.impl.ui.tree.nodes.RestorableStateNode;
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerTree extends Tree implements Disposable {
  public static final DataKey<XDebuggerTree> XDEBUGGER_TREE_KEY = DataKey.create("xdebugger.tree");

  private final Project myProject;
  private final XDebuggerEditorsProvider myEditorsProvider;
  private final @Nullable XSourcePosition mySourcePosition;
  private final List<XDebuggerTreeListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile @Nullable Condition<? super TreeNode> myExpandOnLoad;

  /**
   * The popupActionGroupId is ignored here, whereas the framework's tree installs that action
   * group as its context menu.
   */
  public XDebuggerTree(@NotNull Project project, @NotNull XDebuggerEditorsProvider editorsProvider, @Nullable XSourcePosition sourcePosition,
                       @NotNull String popupActionGroupId) {
    super(new DefaultTreeModel(null));
    myProject = project;
    myEditorsProvider = editorsProvider;
    mySourcePosition = sourcePosition;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull XDebuggerEditorsProvider getEditorsProvider() {
    return myEditorsProvider;
  }

  public @Nullable XSourcePosition getSourcePosition() {
    return mySourcePosition;
  }

  public void setRoot(@NotNull XDebuggerTreeNode root, boolean rootVisible) {
    setRootVisible(rootVisible);
    ((DefaultTreeModel)getModel()).setRoot(root);
  }

  public @Nullable XDebuggerTreeNode getRoot() {
    return (XDebuggerTreeNode)getModel().getRoot();
  }

  /** Nodes that the condition accepts are expanded as soon as their children arrive. */
  public void expandNodesOnLoad(@NotNull Condition<? super TreeNode> condition) {
    myExpandOnLoad = condition;
  }

  public void addTreeListener(@NotNull XDebuggerTreeListener listener) {
    myListeners.add(listener);
  }

  public void removeTreeListener(@NotNull XDebuggerTreeListener listener) {
    myListeners.remove(listener);
  }

  /** Called by a node once its presentation is computed. */
  public void nodeLoaded(@NotNull RestorableStateNode node, @NotNull String name) {
    for (XDebuggerTreeListener listener : myListeners) listener.nodeLoaded(node, name);
  }

  /** Called by a node once (some of) its children are added. */
  public void childrenLoaded(@NotNull XDebuggerTreeNode node, @NotNull List<? extends XDebuggerTreeNode> children, boolean last) {
    ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
    Condition<? super TreeNode> expand = myExpandOnLoad;
    if (expand != null && expand.value(node)) expandPath(pathTo(node));
    for (XDebuggerTreeListener listener : myListeners) listener.childrenLoaded(node, children, last);
  }

  private static @NotNull TreePath pathTo(@NotNull XDebuggerTreeNode node) {
    List<Object> path = new ArrayList<>();
    for (XDebuggerTreeNode current = node; current != null; current = current.getParent()) path.add(0, current);
    return new TreePath(path.toArray());
  }

  /** The selected nodes of the class that the filter accepts (all of them without a filter). */
  @SuppressWarnings("unchecked")
  public <T> @NotNull List<T> getSelectedNodes(@NotNull Class<T> nodeClass, @Nullable Condition<? super T> filter) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = getSelectionPaths();
    if (paths == null) return result;
    for (TreePath path : paths) {
      Object node = path.getLastPathComponent();
      if (nodeClass.isInstance(node) && (filter == null || filter.value((T)node))) result.add((T)node);
    }
    return result;
  }

  @Override
  public void dispose() {
    myListeners.clear();
  }
}

package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.ui.ColoredTreeCellRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The task tree of one build tool: build files with their tasks, shown at a layout place. A tool's view gives each build
 * file node its children, orders them, renders the cells and turns the selection into tasks to run or a place to jump to;
 * a tool without a view of its own shows only its build files.
 */
public abstract class JsbtTaskTreeView {
  protected final JsbtService myService;
  protected final Project myProject;
  protected final @Nullable String myLayoutPlace;
  private final DefaultMutableTreeNode myRoot = new DefaultMutableTreeNode();
  private final JsbtTree myTree;

  protected JsbtTaskTreeView(@NotNull JsbtService service, @NotNull Project project, @Nullable String layoutPlace) {
    myService = service;
    myProject = project;
    myLayoutPlace = layoutPlace;
    myTree = new JsbtTree(project, new DefaultTreeModel(myRoot), this);
    myTree.setRootVisible(false);
    myTree.setCellRenderer(new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                        int row, boolean hasFocus) {
        if (value instanceof DefaultMutableTreeNode node && node != myRoot) {
          customizeCell(myProject, this, node);
        }
      }
    });
  }

  public @NotNull JsbtTree getTree() {
    return myTree;
  }

  /**
   * Shows the build files in the order given, each a node holding its structure with the children the tool gives it, ordered
   * by the sorting mode. The nodes selected before (told by their persistent ids) are selected again; build files with task
   * nodes are expanded.
   */
  public void setStructures(@NotNull List<? extends JsbtFileStructure> structures, @NotNull JsbtSortingMode sortingMode) {
    List<String> selectedIds = new ArrayList<>();
    for (DefaultMutableTreeNode node : getSelectedNodes()) {
      String id = getPersistentId(node);
      if (id != null) selectedIds.add(id);
    }
    myRoot.removeAllChildren();
    for (JsbtFileStructure structure : structures) {
      DefaultMutableTreeNode buildfileNode = new DefaultMutableTreeNode(structure, true);
      addBuildfileChildren(buildfileNode, structure);
      List<DefaultMutableTreeNode> children = new ArrayList<>();
      for (int i = 0; i < buildfileNode.getChildCount(); i++) {
        children.add((DefaultMutableTreeNode)buildfileNode.getChildAt(i));
      }
      children.sort((node1, node2) -> compareNodes(node1, node2, sortingMode));
      buildfileNode.removeAllChildren();
      children.forEach(buildfileNode::add);
      myRoot.add(buildfileNode);
    }
    ((DefaultTreeModel)myTree.getModel()).reload();
    myTree.clearSelection();
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      DefaultMutableTreeNode buildfileNode = (DefaultMutableTreeNode)myRoot.getChildAt(i);
      if (hasTaskNodes(buildfileNode)) {
        myTree.expandPath(new TreePath(buildfileNode.getPath()));
      }
      selectIfPersistentIdIn(buildfileNode, selectedIds);
      for (int j = 0; j < buildfileNode.getChildCount(); j++) {
        selectIfPersistentIdIn((DefaultMutableTreeNode)buildfileNode.getChildAt(j), selectedIds);
      }
    }
  }

  private void selectIfPersistentIdIn(@NotNull DefaultMutableTreeNode node, @NotNull List<String> ids) {
    String id = getPersistentId(node);
    if (id != null && ids.contains(id)) {
      myTree.addSelectionPath(new TreePath(node.getPath()));
    }
  }

  /** The tasks the selected nodes stand for, run together; null where the selection makes no such set. */
  public @Nullable JsbtTaskSet getSelectedTaskSet() {
    return createTaskSetFromSelectedNodes();
  }

  /** Where the node's task is written, to jump to; null where there is no such place. */
  public @Nullable Navigatable getSourceNavigatable(@NotNull DefaultMutableTreeNode node) {
    return createJumpToSourceDescriptor(myProject, node);
  }

  /**
   * The text shown for a node: a task's name, or null to let the tree show the node as it is.
   */
  public @Nullable String getPresentableName(@NotNull DefaultMutableTreeNode node) {
    return getPresentableTaskName(node);
  }

  protected @NotNull List<DefaultMutableTreeNode> getSelectedNodes() {
    return JsbtTree.getSelectedNodes(myTree);
  }

  /** Adds the build file's own nodes (its tasks) under its node; none by default. */
  protected void addBuildfileChildren(@NotNull DefaultMutableTreeNode buildfileTreeNode, @NotNull JsbtFileStructure structure) {
  }

  /** The order of two nodes under one build file; by default the order they were added in stays. */
  protected int compareNodes(@NotNull DefaultMutableTreeNode node1, @NotNull DefaultMutableTreeNode node2,
                             @NotNull JsbtSortingMode sortingMode) {
    return 0;
  }

  protected boolean hasTaskNodes(@NotNull DefaultMutableTreeNode buildfileTreeNode) {
    return false;
  }

  /** Renders a node; by default its user object's text. */
  protected void customizeCell(@NotNull Project project, @NotNull ColoredTreeCellRenderer renderer, @NotNull DefaultMutableTreeNode node) {
    renderer.append(String.valueOf(node.getUserObject()));
  }

  /** The id a node keeps over a rebuild of the tree; null for a node that keeps none. */
  protected @Nullable String getPersistentId(@NotNull DefaultMutableTreeNode node) {
    return null;
  }

  protected @Nullable JsbtTaskSet createTaskSetFromSelectedNodes() {
    return null;
  }

  protected @Nullable Navigatable createJumpToSourceDescriptor(@NotNull Project project, @NotNull DefaultMutableTreeNode node) {
    return null;
  }

  protected abstract @Nullable String getPresentableTaskName(@NotNull DefaultMutableTreeNode node);
}

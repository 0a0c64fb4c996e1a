// Stand-in for the host platform's MemberChooser: a dialog with a tree of members grouped under their parents, a toolbar above it, and the chosen members.
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.treeStructure.Tree;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  protected final Tree myTree = new Tree(new DefaultMutableTreeNode());
  protected T[] myElements;

  /**
   * This stub ignores allowEmptySelection, isInsertOverrideVisible, headerPanel and
   * optionControls, unlike the platform, which uses them for the empty-selection rule, the
   * insert-override check box, a panel above the tree and controls below it.
   */
  public MemberChooser(boolean allowEmptySelection, boolean allowMultiSelection, @NotNull Project project, boolean isInsertOverrideVisible,
                       @Nullable JComponent headerPanel, JComponent @Nullable [] optionControls) {
    super(project, true);
    myTree.setRootVisible(false);
    myTree.getSelectionModel().setSelectionMode(allowMultiSelection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                                                                    : TreeSelectionModel.SINGLE_TREE_SELECTION);
  }

  /** Shows the elements, each under a node of its parent delegate (in the order the parents first come). */
  public void resetElements(T[] elements) {
    myElements = elements;
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    Map<MemberChooserObject, DefaultMutableTreeNode> parents = new LinkedHashMap<>();
    for (T element : elements) {
      MemberChooserObject parent = element.getParentNodeDelegate();
      DefaultMutableTreeNode parentNode = parent == null ? root : parents.computeIfAbsent(parent, p -> {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(p);
        root.add(node);
        return node;
      });
      parentNode.add(new DefaultMutableTreeNode(element));
    }
    myTree.setModel(new DefaultTreeModel(root));
    for (int row = 0; row < myTree.getRowCount(); row++) myTree.expandRow(row);
  }

  /** The members shown in the tree, in order. */
  public @NotNull List<T> getShownElements() {
    List<T> result = new ArrayList<>();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)myTree.getModel().getRoot();
    for (var nodes = root.depthFirstEnumeration(); nodes.hasMoreElements(); ) {
      Object object = ((DefaultMutableTreeNode)nodes.nextElement()).getUserObject();
      for (T element : myElements) if (element == object) result.add(element);
    }
    return result;
  }

  /** The chosen members; null where none is chosen. */
  public @Nullable List<T> getSelectedElements() {
    TreePath[] paths = myTree.getSelectionPaths();
    if (paths == null) return null;
    List<T> result = new ArrayList<>();
    for (TreePath path : paths) {
      Object object = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
      for (T element : myElements) if (element == object) result.add(element);
    }
    return result;
  }

  protected void fillToolbarActions(DefaultActionGroup group) {
  }

  /** The toolbar: a button that performs each action of fillToolbarActions. */
  @Override
  protected @Nullable JComponent createNorthPanel() {
    // The toolbar holds only the actions of fillToolbarActions, shown as plain buttons; the
    // platform's toolbar also carries its own sorting, grouping and expand/collapse actions.
    DefaultActionGroup group = new DefaultActionGroup();
    fillToolbarActions(group);
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    for (AnAction action : group.getChildActionsOrStubs()) {
      JButton button = new JButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
      button.addActionListener(e -> ActionUtil.invokeAction(action, DataManager.getInstance().getDataContext(toolbar), ActionPlaces.UNKNOWN,
                                                            null, null));
      toolbar.add(button);
    }
    return toolbar;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return new JScrollPane(myTree);
  }
}

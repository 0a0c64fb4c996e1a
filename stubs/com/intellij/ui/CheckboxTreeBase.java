// Stand-in for the host platform's CheckboxTreeBase: a tree of checked nodes, each drawn with a checkbox before its text.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Shows checked nodes under a hidden root; a click toggles an enabled node, and setNodeState
 * spreads the new state to descendants and ancestors as the check policy allows.
 */
public class CheckboxTreeBase extends Tree {
  private final CheckPolicy myCheckPolicy;

  public CheckboxTreeBase(@NotNull CheckboxTreeCellRenderer cellRenderer, @NotNull CheckedTreeNode root, @NotNull CheckPolicy checkPolicy) {
    super(root);
    myCheckPolicy = checkPolicy;
    setCellRenderer(cellRenderer);
    setRootVisible(false);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Any click on the row toggles the node, not only a click on its checkbox as in the
        // platform's tree; clicks outside any row and disabled nodes are ignored.
        int row = getRowForLocation(e.getX(), e.getY());
        if (row < 0 || getPathForRow(row) == null) return;
        if (getPathForRow(row).getLastPathComponent() instanceof CheckedTreeNode node && node.isEnabled()) {
          setNodeState(node, !node.isChecked());
        }
      }
    });
  }

  /** Checks or unchecks the node, and its children and parents as the check policy says. */
  public void setNodeState(@NotNull CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    if (checked ? myCheckPolicy.checkChildrenWithCheckedParent : myCheckPolicy.uncheckChildrenWithUncheckedParent) {
      Enumeration<?> children = node.depthFirstEnumeration();
      while (children.hasMoreElements()) {
        if (children.nextElement() instanceof CheckedTreeNode child) child.setChecked(checked);
      }
    }
    if (checked ? myCheckPolicy.checkParentWithCheckedChild : myCheckPolicy.uncheckParentWithUncheckedChild) {
      for (Object parent = node.getParent(); parent instanceof CheckedTreeNode parentNode; parent = parentNode.getParent()) {
        parentNode.setChecked(checked);
      }
    }
    repaint();
  }

  public static class CheckPolicy {
    final boolean checkChildrenWithCheckedParent;
    final boolean uncheckChildrenWithUncheckedParent;
    final boolean checkParentWithCheckedChild;
    final boolean uncheckParentWithUncheckedChild;

    public CheckPolicy(boolean checkChildrenWithCheckedParent, boolean uncheckChildrenWithUncheckedParent,
                       boolean checkParentWithCheckedChild, boolean uncheckParentWithUncheckedChild) {
      this.checkChildrenWithCheckedParent = checkChildrenWithCheckedParent;
      this.uncheckChildrenWithUncheckedParent = uncheckChildrenWithUncheckedParent;
      this.checkParentWithCheckedChild = checkParentWithCheckedChild;
      this.uncheckParentWithUncheckedChild = uncheckParentWithUncheckedChild;
    }
  }

  /** Draws a checkbox for the node's state and the node's text through {@link #getTextRenderer()}. */
  public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox myCheckbox = new JCheckBox();
    private final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                        boolean hasFocus) {
      }
    };

    /**
     * usePartialStatusForParentNodes is ignored, so a parent shows only checked or unchecked,
     * never the platform's partial state.
     */
    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(new BorderLayout());
      setOpaque(opaque);
      myCheckbox.setOpaque(false);
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    public @NotNull ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      myTextRenderer.clear();
      myCheckbox.setVisible(value instanceof CheckedTreeNode);
      if (value instanceof CheckedTreeNode node) {
        myCheckbox.setSelected(node.isChecked());
        myCheckbox.setEnabled(node.isEnabled());
      }
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    }
  }
}

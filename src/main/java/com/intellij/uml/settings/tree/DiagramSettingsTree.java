/*
 * A Swing tree of check boxes for the diagram settings page, built once from a
 * DiagramConfiguration. A mouse click flips a node's checked flag and repaints. apply writes the
 * flags into a configuration and reset restores them; the node class does the reading and writing.
 * A single shared check box draws every row.
 */
package com.intellij.uml.settings.tree;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.ui.treeStructure.Tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * The tree of the diagram settings page: each provider with its categories and settings, each with a check box.
 */
public class DiagramSettingsTree extends Tree {
  public DiagramSettingsTree(@NotNull DiagramConfiguration configuration) {
    super(new DefaultTreeModel(createRoot(configuration)));
    setCellRenderer(new CheckBoxRenderer());
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        // A click outside any row gives a null path and is ignored. The root has no parent, so a
        // click never toggles it.
        if (path != null && path.getLastPathComponent() instanceof DiagramSettingsTreeNode node && node.getParent() != null) {
          node.setChecked(!node.isChecked());
          // Repaints so that the flipped box shows at once.
          repaint();
        }
      }
    });
  }

  private static @NotNull DiagramSettingsTreeNode createRoot(@NotNull DiagramConfiguration configuration) {
    // The root is initialized from the configuration and finished with stopBuilding before the
    // constructor hands it to the tree model.
    DiagramSettingsTreeNode root = new DiagramSettingsTreeNode(configuration, configuration);
    root.init(configuration);
    root.stopBuilding();
    return root;
  }

  private @NotNull DiagramSettingsTreeNode getRoot() {
    return (DiagramSettingsTreeNode)getModel().getRoot();
  }

  /**
   * Writes the checked state into the configuration.
   */
  public void apply(@NotNull DiagramConfiguration configuration) {
    getRoot().apply(configuration);
  }

  /**
   * Puts every check box back to the state last applied.
   */
  public void reset() {
    getRoot().reset();
    // Repaints so that the restored flags show at once.
    repaint();
  }

  private static final class CheckBoxRenderer implements TreeCellRenderer {
    private final JCheckBox myCheckBox = new JCheckBox();

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      // The cast assumes that every row value is a DiagramSettingsTreeNode, as it is for a model
      // built by createRoot.
      DiagramSettingsTreeNode node = (DiagramSettingsTreeNode)value;
      Object item = node.getUserObject();
      // Providers show their presentable name, categories show their name, and anything else shows
      // its string form, which is "null" for a null user object.
      myCheckBox.setText(item instanceof DiagramProvider<?> provider ? provider.getPresentableName()
                         : item instanceof DiagramCategory category ? category.getName()
                         : String.valueOf(item));
      myCheckBox.setSelected(node.isChecked());
      // Non-opaque, so the tree's own background paints behind the box.
      myCheckBox.setOpaque(false);
      return myCheckBox;
    }
  }
}

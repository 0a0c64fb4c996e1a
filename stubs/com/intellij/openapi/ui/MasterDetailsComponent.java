// Stand-in for the host platform's MasterDetailsComponent: a settings page with a tree of named configurables on the left and the selected one's page on the right.
// The subclass names the settings-page interface itself; reset and disposeUIResources are that interface's defaults (a second implementation here
// would make Kotlin subclasses' super calls ambiguous).
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class MasterDetailsComponent {
  protected final MyNode myRoot = new MyNode(null);
  protected final Tree myTree = new Tree();
  private final JPanel myDetails = new JPanel(new BorderLayout());
  private final Set<NamedConfigurable<?>> myInitializedConfigurables = new LinkedHashSet<>();
  private JComponent myWholePanel;
  private boolean mySelectionListened;

  /** Sets the tree up over the root; the selected node's page is shown in the details. */
  protected void initTree() {
    myTree.setModel(new DefaultTreeModel(myRoot));
    myTree.setRootVisible(false);
    myTree.setShowsRootHandles(false);
    myTree.setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                    boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof MyNode node && node.getConfigurable() != null) {
          setText(node.getDisplayName());
          setIcon(node.getConfigurable().getIcon(expanded));
        }
        return this;
      }
    });
    if (!mySelectionListened) {
      mySelectionListened = true;
      myTree.addTreeSelectionListener(e -> updateSelection());
    }
  }

  /** Called once, when the page's component is first made. */
  protected void initUi() {
  }

  private void updateSelection() {
    myDetails.removeAll();
    NamedConfigurable<?> configurable = getSelectedConfigurable();
    if (configurable != null) {
      JComponent component = configurable.createComponent();
      if (myInitializedConfigurables.add(configurable)) configurable.reset();
      if (component != null) myDetails.add(component, BorderLayout.CENTER);
    }
    else {
      String empty = getEmptySelectionString();
      if (empty != null) myDetails.add(new JLabel(empty, SwingConstants.CENTER), BorderLayout.CENTER);
    }
    myDetails.revalidate();
    myDetails.repaint();
  }

  /** True once the configurable's page has been shown (and reset); only such pages are applied. */
  public boolean isInitialized(@NotNull NamedConfigurable<?> configurable) {
    return myInitializedConfigurables.contains(configurable);
  }

  protected @Nullable NamedConfigurable<?> getSelectedConfigurable() {
    TreePath path = myTree.getSelectionPath();
    return path != null && path.getLastPathComponent() instanceof MyNode node ? node.getConfigurable() : null;
  }

  /** The edited object of the selected node; null when nothing is selected. */
  public @Nullable Object getSelectedObject() {
    NamedConfigurable<?> configurable = getSelectedConfigurable();
    return configurable != null ? configurable.getEditableObject() : null;
  }

  protected void addNode(@NotNull MyNode nodeToAdd, @NotNull MyNode parent) {
    parent.add(nodeToAdd);
    ((DefaultTreeModel)myTree.getModel()).reload(parent);
  }

  protected void removeNodes(@NotNull List<? extends MyNode> nodes) {
    for (MyNode node : nodes) {
      if (node.getParent() instanceof MyNode parent) {
        parent.remove(node);
        ((DefaultTreeModel)myTree.getModel()).reload(parent);
      }
      NamedConfigurable<?> configurable = node.getConfigurable();
      if (configurable != null) {
        myInitializedConfigurables.remove(configurable);
        configurable.disposeUIResources();
      }
    }
  }

  public void selectNodeInTree(@Nullable DefaultMutableTreeNode node) {
    if (node == null) return;
    TreePath path = new TreePath(node.getPath());
    myTree.setSelectionPath(path);
    myTree.scrollPathToVisible(path);
  }

  /** Selects the first node shown under [displayName]. */
  public void selectNodeInTree(@NotNull String displayName) {
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      if (myRoot.getChildAt(i) instanceof MyNode node && displayName.equals(node.getDisplayName())) {
        selectNodeInTree(node);
        return;
      }
    }
  }

  /** Shown in the details when nothing is selected. */
  protected @Nullable String getEmptySelectionString() {
    return null;
  }

  /** The toolbar's actions above the tree; none by default. */
  protected @Nullable List<AnAction> createActions(boolean fromPopup) {
    return null;
  }

  /** Applies what was removed from the tree; nothing by default. */
  protected void processRemovedItems() {
  }

  public @NotNull JComponent createComponent() {
    if (myWholePanel == null) {
      JPanel left = new JPanel(new BorderLayout());
      List<AnAction> actions = createActions(false);
      if (actions != null && !actions.isEmpty()) {
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("MasterDetails", new DefaultActionGroup(actions.toArray(AnAction[]::new)), true);
        toolbar.setTargetComponent(myTree);
        left.add(toolbar.getComponent(), BorderLayout.NORTH);
      }
      left.add(new JScrollPane(myTree), BorderLayout.CENTER);
      myWholePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, myDetails);
      initUi();
      updateSelection();
    }
    return myWholePanel;
  }

  public boolean isModified() {
    for (NamedConfigurable<?> configurable : myInitializedConfigurables) {
      if (configurable.isModified()) return true;
    }
    return false;
  }

  public void apply() throws ConfigurationException {
    processRemovedItems();
    for (NamedConfigurable<?> configurable : new ArrayList<>(myInitializedConfigurables)) {
      if (configurable.isModified()) configurable.apply();
    }
  }

  /** A node of the tree, holding its configurable as its user object. */
  public static class MyNode extends DefaultMutableTreeNode {
    public MyNode(@Nullable NamedConfigurable<?> configurable) {
      super(configurable);
    }

    public NamedConfigurable getConfigurable() {
      return (NamedConfigurable)getUserObject();
    }

    public String getDisplayName() {
      NamedConfigurable<?> configurable = getConfigurable();
      return configurable != null ? configurable.getDisplayName() : null;
    }
  }

  /** Removes the selected nodes from the tree. */
  public class MyDeleteAction extends AnAction {
    public MyDeleteAction() {
      super("Delete");
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabled(myTree.getSelectionCount() > 0);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      TreePath[] paths = myTree.getSelectionPaths();
      if (paths == null) return;
      List<MyNode> nodes = new ArrayList<>();
      for (TreePath path : paths) {
        if (path.getLastPathComponent() instanceof MyNode node && node != myRoot) nodes.add(node);
      }
      removeNodes(nodes);
    }
  }
}

/*
 * Builds a checkable tree of diagram settings and keeps it in step with a DiagramConfiguration.
 * The root wraps the configuration and gets one child per provider that has editable content
 * categories or extra settings; provider nodes hold category and setting-group nodes, and group
 * nodes hold their elements. The constructor and buildCheckedNodes call each other to build the
 * whole tree at once. The expected order is init to load check states, stopBuilding to snapshot
 * them and start change tracking, then reset to restore the snapshot or apply on the root to write
 * the differences back into configuration.categories.
 */
package com.intellij.uml.settings.tree;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.settings.DiagramConfigElement;
import com.intellij.diagram.settings.DiagramConfigGroup;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CheckedTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public class DiagramSettingsTreeNode extends CheckedTreeNode {
  /**
   * Returned by getChildren for nodes without a children vector so callers can loop without a null
   * check; it is shared by every leaf, so nothing may be added to it.
   */
  private static final Vector<DiagramSettingsTreeNode> EMPTY_VECTOR = new Vector<DiagramSettingsTreeNode>();
  private boolean myChanged;
  /**
   * Starts true so that check states set by init are not counted as user edits; reset sets it
   * again while it restores values.
   */
  private boolean isBuildingTree = true;
  /**
   * Snapshot of the check state taken by stopBuilding and by apply; reset goes back to it.
   */
  private boolean myInitialValue;

  public DiagramSettingsTreeNode(Object userObject, final DiagramConfiguration configuration) {
    super(userObject);
    if (userObject instanceof DiagramConfiguration) {
      for (DiagramProvider provider : DiagramProvider.DIAGRAM_PROVIDER.getExtensions()) {
        // Because && binds tighter than ||, a provider is included if it has categories and allows
        // editing them, or if it has any additional settings whatever the edit flag.
        if (provider.getAllContentCategories().length > 0 && provider.getNodeContentManager().isEditCategoriesSettings() ||
            provider.getExtras().getAdditionalDiagramSettings().length > 0) {

          // Children are created lazily, so a root with no qualifying provider keeps null children
          // and getChildren returns the empty vector.
          initChildren();
          DiagramSettingsTreeNode child = new DiagramSettingsTreeNode(provider, configuration);
          children.add(child);
          child.setParent(this);
        }
      }
    }
    else if (userObject instanceof DiagramProvider) {
      final DiagramProvider provider = (DiagramProvider)userObject;
      initChildren();
      // Category nodes come before setting-group nodes; applyChangesToConfiguration tells them
      // apart by type, not by position.
      children.addAll(buildCheckedNodes(this, configuration, provider.getAllContentCategories()));
      children.addAll(buildCheckedNodes(this, configuration, provider.getExtras().getAdditionalDiagramSettings()));
    }
    else if (userObject instanceof DiagramConfigGroup) {
      final List<DiagramConfigElement> elements = ((DiagramConfigGroup)userObject).getElements();
      initChildren();
      children.addAll(buildCheckedNodes(this, configuration, elements.toArray(new Object[elements.size()])));
    }
  }

  public void init(DiagramConfiguration configuration) {
    final Object item = getUserObject();
    if (item instanceof DiagramCategory) {
      // The cast relies on the layout: a category's parent is its provider node, while an element
      // sits under a group, so its provider is the grandparent.
      final DiagramProvider provider = (DiagramProvider)getParent().getUserObject();
      final DiagramCategory cat = (DiagramCategory)item;
      setChecked(configuration.isEnabledByDefault(provider, cat.getName()));
    } else if (item instanceof DiagramConfigElement) {
      final DiagramProvider provider = (DiagramProvider)getParent().getParent().getUserObject();
      final DiagramConfigElement cat = (DiagramConfigElement)item;
      setChecked(configuration.isEnabledByDefault(provider, cat.getName()));
    }

    if (children != null) {
      for (DiagramSettingsTreeNode child : getChildren()) {
        child.init(configuration);
      }
    }
  }

  private void initChildren() {
    if (children == null) children = new Vector<>();
  }

  public boolean isRoot(){
    return getUserObject() instanceof DiagramConfiguration;
  }

  @Override
  public void setChecked(final boolean checked) {
    super.setChecked(checked);
    // Any check change after stopBuilding marks this node and its ancestors as changed.
    if (!isBuildingTree) {
      setChanged(true);
    }
  }

  public void setChanged(final boolean changed) {
    // Ancestors are walked only on a false-to-true change, so repeated marks stop early; clearing
    // the flag never reaches the parents. Checking an element marks the element, group, provider
    // and root.
    if (!myChanged && changed) {
      DiagramSettingsTreeNode parent = getParent();
      if (parent != null) {
        parent.setChanged(true);
      }
    }
    myChanged = changed;
  }

  public boolean isChanged() {
    return myChanged;
  }

  /**
   * Call once init has set the check states; from then on setChecked counts as an edit.
   */
  public void stopBuilding() {
    isBuildingTree = false;
    myInitialValue = isChecked();
    if (children != null) {
      for (DiagramSettingsTreeNode child : getChildren()) {
        child.stopBuilding();
      }
    }
  }

  public void reset() {
    // The building flag stops the restoring setChecked from marking the node changed; it is
    // cleared again once the children are done.
    isBuildingTree = true;
    setChecked(myInitialValue);
    myChanged = false;
    if (children != null) {
      for (final DiagramSettingsTreeNode child : getChildren()) {
        child.reset();
      }
    }
    isBuildingTree = false;
  }

  public void apply(DiagramConfiguration configuration) {
    // The applied state becomes the new snapshot, so a later reset goes back to it rather than to
    // the original values.
    myInitialValue = isChecked();
    myChanged = false;
    final Object item = getUserObject();
    if (item instanceof DiagramConfiguration) {
      DiagramSettingsTreeNode root = this;
      applyChangesToConfiguration(root, configuration);
    }
    if (children != null) {
      for (DiagramSettingsTreeNode child : getChildren()) {
        child.apply(configuration);
      }
    }
  }

  /**
   * For each provider, collects the names whose check state differs from their default: a category
   * is compared with its isEnabledByDefault, an element with its own isChecked. If category A is
   * on by default but unchecked and element B is checked while its default is off, the provider's
   * ID maps to "A;B". Providers with no differences are left out, and the new map replaces
   * configuration.categories entirely.
   */
  private static void applyChangesToConfiguration(DiagramSettingsTreeNode root, DiagramConfiguration configuration) {
    final Map<String, String> trueCategories = new HashMap<String, String>();
    for (DiagramSettingsTreeNode provNode : root.getChildren()) {
      // Assumes every root child is a provider node, as the constructor builds them.
      final DiagramProvider provider = (DiagramProvider)provNode.getUserObject();
      final List<String> list = new ArrayList<String>();
      for (DiagramSettingsTreeNode catNode : provNode.getChildren()) {

        final Object catObject = catNode.getUserObject();
        if (catObject instanceof DiagramCategory) {
          final DiagramCategory category = (DiagramCategory)catObject;
          if (category.isEnabledByDefault() != catNode.isChecked()) list.add(category.getName());
        }
        else if (catObject instanceof DiagramConfigGroup) {
          final List<DiagramSettingsTreeNode> editorNodes = catNode.getChildren();
          for (DiagramSettingsTreeNode editorNode : editorNodes) {
            final DiagramConfigElement elem = (DiagramConfigElement)editorNode.getUserObject();
            if (elem.isChecked() != editorNode.isChecked()) list.add(elem.getName());
          }
        }
      }
      if (!list.isEmpty()) {
        trueCategories.put(provider.getID(), StringUtil.join(list, ";"));
      }
    }
    configuration.categories = trueCategories;
  }

  @Override
  public DiagramSettingsTreeNode getParent(){
    return (DiagramSettingsTreeNode)super.getParent();
  }

  private static Collection<DiagramSettingsTreeNode> buildCheckedNodes(final DiagramSettingsTreeNode parent, DiagramConfiguration configuration,
                                       final Object[] objects) {
    List<DiagramSettingsTreeNode> result = new ArrayList<DiagramSettingsTreeNode>();
    for (Object object : objects) {
      DiagramSettingsTreeNode child = new DiagramSettingsTreeNode(object, configuration);
      child.setParent(parent);
      result.add(child);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public Vector<DiagramSettingsTreeNode> getChildren() {
    // Raw cast of the inherited children vector, which holds only DiagramSettingsTreeNode entries.
    return (Vector)(children != null ? children : EMPTY_VECTOR);
  }
}

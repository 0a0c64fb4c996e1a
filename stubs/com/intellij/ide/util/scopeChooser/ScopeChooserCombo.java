// Stand-in for the host platform's ScopeChooserCombo: a combo box of the project's search scopes (plain Swing: a panel holding a combo box).
package com.intellij.ide.util.scopeChooser;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ScopeChooserCombo extends JPanel implements Disposable {
  private final JComboBox<ScopeDescriptor> myComboBox = new JComboBox<>();

  public ScopeChooserCombo() {
    super(new BorderLayout());
    add(myComboBox, BorderLayout.CENTER);
  }

  public void init(@NotNull Project project, @Nullable String preselect) {
    myComboBox.removeAllItems();
    // Only these two scopes are offered; the platform's combo also lists others, such as named
    // scopes.
    for (String name : new String[]{ProjectScope.getProjectFilesScopeName(), ProjectScope.getAllScopeName()}) {
      ScopeDescriptor descriptor = new ScopeDescriptor(ScopeChooserUtils.findScopeByName(project, name), name);
      myComboBox.addItem(descriptor);
      if (name.equals(preselect)) myComboBox.setSelectedItem(descriptor);
    }
  }

  /**
   * Ignored here, as is setCurrentSelection; the platform uses them to pick which extra scopes
   * appear.
   */
  public void setShowEmptyScopes(boolean showEmptyScopes) {
  }

  public void setCurrentSelection(boolean currentSelection) {
  }

  public @NotNull JComboBox<ScopeDescriptor> getComboBox() {
    return myComboBox;
  }

  public @NotNull JComboBox<ScopeDescriptor> getChildComponent() {
    return myComboBox;
  }

  public @Nullable SearchScope getSelectedScope() {
    ScopeDescriptor selected = (ScopeDescriptor)myComboBox.getSelectedItem();
    return selected == null ? null : selected.getScope();
  }

  public @Nullable String getSelectedScopeName() {
    ScopeDescriptor selected = (ScopeDescriptor)myComboBox.getSelectedItem();
    return selected == null ? null : selected.getDisplayName();
  }

  @Override
  public void dispose() {
  }
}

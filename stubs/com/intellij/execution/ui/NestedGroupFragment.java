// Stand-in for the host platform's NestedGroupFragment: a fragment holding child fragments in a panel of its own; reset and apply go
// through the children.
package com.intellij.execution.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class NestedGroupFragment<S> extends SettingsEditorFragment<S, JComponent> {
  private List<SettingsEditorFragment<S, ?>> myChildren;

  protected NestedGroupFragment(@NotNull String id, @Nullable String name, @Nullable String group, @NotNull Predicate<? super S> initialSelection) {
    super(id, name, group, createPanel(), (settings, component) -> {}, (settings, component) -> {}, initialSelection);
  }

  private static JPanel createPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    return panel;
  }

  protected abstract List<SettingsEditorFragment<S, ?>> createChildren();

  public @NotNull List<SettingsEditorFragment<S, ?>> getChildren() {
    if (myChildren == null) {
      myChildren = new ArrayList<>(createChildren());
      for (SettingsEditorFragment<S, ?> child : myChildren) component().add(child.getComponent());
    }
    return myChildren;
  }

  public @Nullable String getChildrenGroupName() {
    return null;
  }

  @Override
  protected void resetEditorFrom(@NotNull S settings) {
    super.resetEditorFrom(settings);
    for (SettingsEditorFragment<S, ?> child : getChildren()) child.resetFrom(settings);
  }

  @Override
  protected void applyEditorTo(@NotNull S settings) {
    for (SettingsEditorFragment<S, ?> child : getChildren()) child.applyEditorTo(settings);
  }

  @Override
  protected @NotNull JComponent createEditor() {
    getChildren();
    return component();
  }
}

// Stand-in for the host platform's SettingsEditorFragment: one part of a fragmented settings editor, a component with the steps
// that copy settings into it and back, and whether it is shown for given settings.
package com.intellij.execution.ui;

import com.intellij.openapi.options.SettingsEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public class SettingsEditorFragment<Settings, C extends JComponent> extends SettingsEditor<Settings> {
  private final String myId;
  private final @Nullable String myName;
  private final @Nullable String myGroup;
  private final C myComponent;
  private final BiConsumer<? super Settings, ? super C> myReset;
  private final BiConsumer<? super Settings, ? super C> myApply;
  private final Predicate<? super Settings> myInitialSelection;
  private boolean myRemovable = true;
  private @Nullable String myActionHint;

  public SettingsEditorFragment(@NotNull String id, @Nullable String name, @Nullable String group, @NotNull C component,
                                @NotNull BiConsumer<? super Settings, ? super C> reset, @NotNull BiConsumer<? super Settings, ? super C> apply,
                                @NotNull Predicate<? super Settings> initialSelection) {
    myId = id;
    myName = name;
    myGroup = group;
    myComponent = component;
    myReset = reset;
    myApply = apply;
    myInitialSelection = initialSelection;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @Nullable String getName() {
    return myName;
  }

  public @Nullable String getGroup() {
    return myGroup;
  }

  public @NotNull C component() {
    return myComponent;
  }

  public boolean isRemovable() {
    return myRemovable;
  }

  public void setRemovable(boolean removable) {
    myRemovable = removable;
  }

  public @Nullable String getActionHint() {
    return myActionHint;
  }

  public void setActionHint(@Nullable String actionHint) {
    myActionHint = actionHint;
  }

  /** Whether the fragment is chosen in the editor (shown). */
  public boolean isSelected() {
    return myComponent.isVisible();
  }

  public void setSelected(boolean selected) {
    myComponent.setVisible(selected);
  }

  /** The user adds (true) or removes (false) the fragment through the editor's fragments menu. */
  public void toggle(boolean selected) {
    setSelected(selected);
  }

  /** Whether the fragment is shown for the settings (a fragment that can't be removed always is). */
  public boolean isInitiallyVisible(@NotNull Settings settings) {
    return !myRemovable || myInitialSelection.test(settings);
  }

  @Override
  protected void resetEditorFrom(@NotNull Settings settings) {
    myReset.accept(settings, myComponent);
    myComponent.setVisible(isInitiallyVisible(settings));
  }

  @Override
  protected void applyEditorTo(@NotNull Settings settings) {
    myApply.accept(settings, myComponent);
  }

  @Override
  protected @NotNull JComponent createEditor() {
    return myComponent;
  }
}

// Stand-in for the host platform's AnAction: a command with a template presentation; update() then actionPerformed().
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.PossiblyDumbAware;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.function.Supplier;

public abstract class AnAction implements PossiblyDumbAware, ActionUpdateThreadAware {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;

  public AnAction() {
  }

  public AnAction(@Nullable Icon icon) {
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(@Nullable String text) {
    this(text, null, null);
  }

  public AnAction(@NotNull Supplier<String> dynamicText) {
    myTemplatePresentation.setText(dynamicText);
  }

  public AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(@NotNull Supplier<String> dynamicText, @Nullable Icon icon) {
    myTemplatePresentation.setText(dynamicText);
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(@NotNull Supplier<String> dynamicText, @NotNull Supplier<String> dynamicDescription, @Nullable Icon icon) {
    myTemplatePresentation.setText(dynamicText);
    myTemplatePresentation.setDescription(dynamicDescription);
    myTemplatePresentation.setIcon(icon);
  }

  public void update(@NotNull AnActionEvent e) {
  }

  /** Other names the action is found by. */
  public @NotNull java.util.List<Supplier<String>> getSynonyms() {
    return java.util.List.of();
  }

  public void beforeActionPerformedUpdate(@NotNull AnActionEvent e) {
    update(e);
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public final @NotNull Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public final @Nullable String getTemplateText() {
    return myTemplatePresentation.getText();
  }

  public final void copyFrom(@NotNull AnAction sourceAction) {
    myTemplatePresentation.copyFrom(sourceAction.getTemplatePresentation());
    myShortcutSet = sourceAction.myShortcutSet;
  }

  public final void copyShortcutFrom(@NotNull AnAction sourceAction) {
    myShortcutSet = sourceAction.myShortcutSet;
  }

  public final @NotNull ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public final void setShortcutSet(@NotNull ShortcutSet shortcutSet) {
    myShortcutSet = shortcutSet;
  }

  public final void registerCustomShortcutSet(@NotNull ShortcutSet shortcutSet, @Nullable JComponent component) {
    myShortcutSet = shortcutSet;
    if (component != null) bindShortcuts(shortcutSet, component);
  }

  /** The component performs this action, with its own data context, on each keystroke of the shortcuts while it has the focus. */
  private void bindShortcuts(@NotNull ShortcutSet shortcutSet, @NotNull JComponent component) {
    for (Shortcut shortcut : shortcutSet.getShortcuts()) {
      if (!(shortcut instanceof KeyboardShortcut keyboardShortcut)) continue;
      // Only the first keystroke is bound, so a two-keystroke shortcut fires here on its first key
      // alone, unlike the platform, which waits for the second key.
      component.getInputMap(JComponent.WHEN_FOCUSED).put(keyboardShortcut.getFirstKeyStroke(), this);
    }
    component.getActionMap().put(this, new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        com.intellij.openapi.actionSystem.ex.ActionUtil.invokeAction(AnAction.this, com.intellij.ide.DataManager.getInstance().getDataContext(component),
                                                                     ActionPlaces.UNKNOWN, null, null);
      }
    });
  }

  /** The key with the modifiers as this action's shortcut in the component. */
  public final void registerCustomShortcutSet(int keyCode, int modifiers, @Nullable JComponent component) {
    registerCustomShortcutSet(new CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(keyCode, modifiers)), component);
  }

  /**
   * This stub ignores parentDisposable, so the bindings outlive it, unlike the platform, which
   * removes the shortcuts when that disposable is disposed.
   */
  public final void registerCustomShortcutSet(@NotNull ShortcutSet shortcutSet, @Nullable JComponent component,
                                              @Nullable com.intellij.openapi.Disposable parentDisposable) {
    myShortcutSet = shortcutSet;
    if (component != null) bindShortcuts(shortcutSet, component);
  }

  /** Binds this action's own shortcuts to the component. */
  public final void registerCustomShortcutSet(@NotNull JComponent component, @Nullable com.intellij.openapi.Disposable parentDisposable) {
    registerCustomShortcutSet(myShortcutSet, component, parentDisposable);
  }

  /**
   * The stub leaves the component's input and action map bindings in place, so the keys still
   * perform the action, unlike the platform, which drops the action from the component.
   */
  public final void unregisterCustomShortcutSet(@Nullable JComponent component) {
    myShortcutSet = CustomShortcutSet.EMPTY;
  }

  public boolean displayTextInToolbar() {
    return false;
  }

  public boolean useSmallerFontForTextInToolbar() {
    return false;
  }

  public boolean isTransparentUpdate() {
    return false;
  }

  public boolean startInTransaction() {
    return false;
  }

  public void setDefaultIcon(boolean isDefaultIconSet) {
  }

  /**
   * This stub always gives true and ignores setDefaultIcon, unlike the platform, which keeps the
   * flag set there.
   */
  public boolean isDefaultIcon() {
    return true;
  }

  @Override
  public String toString() {
    return getTemplatePresentation().toString();
  }

  private boolean myInInjectedContext;

  public static @org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project getEventProject(@org.jetbrains.annotations.Nullable AnActionEvent e) {
    return e == null ? null : e.getProject();
  }


  public void setInjectedContext(boolean worksInInjected) {
    myInInjectedContext = worksInInjected;
  }
}

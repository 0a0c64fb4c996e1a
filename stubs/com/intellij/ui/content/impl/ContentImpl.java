// Stand-in for the host platform's ContentImpl: a plain tab holding a component and its title.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentImpl extends com.intellij.openapi.util.UserDataHolderBase implements Content {
  private JComponent myComponent;
  private String myDisplayName;
  private boolean myCloseable;
  private JComponent myPreferredFocusableComponent;
  private javax.swing.Icon myIcon;

  /**
   * This stub ignores isPinnable; the platform's ContentImpl keeps it as the tab's pinnable flag.
   */
  public ContentImpl(@Nullable JComponent component, @Nullable String displayName, boolean isPinnable) {
    myComponent = component != null ? component : new JPanel();
    myDisplayName = displayName;
    myCloseable = true;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void setComponent(@Nullable JComponent component) {
    myComponent = component != null ? component : new JPanel();
  }

  @Override
  public @Nullable String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public void setDisplayName(@Nullable String displayName) {
    myDisplayName = displayName;
  }

  @Override
  public boolean isCloseable() {
    return myCloseable;
  }

  @Override
  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }

  @Override
  public @Nullable JComponent getPreferredFocusableComponent() {
    return myPreferredFocusableComponent;
  }

  @Override
  public void setPreferredFocusableComponent(@Nullable JComponent component) {
    myPreferredFocusableComponent = component;
  }

  @Override
  public @Nullable javax.swing.Icon getIcon() {
    return myIcon;
  }

  @Override
  public void setIcon(@Nullable javax.swing.Icon icon) {
    myIcon = icon;
  }

  /** Closing the tab disposes what was registered under it. */
  @Override
  public void dispose() {
  }
}

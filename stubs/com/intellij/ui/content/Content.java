// Stand-in for the host platform's Content: a tab of a content manager (a component with a title).
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface Content extends com.intellij.openapi.util.UserDataHolder, com.intellij.openapi.Disposable {
  @NotNull JComponent getComponent();

  void setComponent(@Nullable JComponent component);

  @Nullable String getDisplayName();

  void setDisplayName(@Nullable String displayName);

  boolean isCloseable();

  void setCloseable(boolean closeable);

  @Nullable JComponent getPreferredFocusableComponent();

  void setPreferredFocusableComponent(@Nullable JComponent component);

  @Nullable javax.swing.Icon getIcon();

  void setIcon(@Nullable javax.swing.Icon icon);
}

// Stand-in for the host platform's ContentFactory: makes the tabs a content manager shows.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ContentFactory {
  /** Makes plain tabs. */
  static @NotNull ContentFactory getInstance() {
    return com.intellij.ui.content.impl.ContentImpl::new;
  }

  @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable);
}

// Stand-in for the host platform's ItemPresentation: how an item is shown in a tree or list (text, location, icon).
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ItemPresentation {
  @Nullable String getPresentableText();

  default @Nullable String getLocationString() {
    return null;
  }

  @Nullable Icon getIcon(boolean unused);
}

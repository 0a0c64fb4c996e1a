// Stand-in for the host platform's NavigationItem: an item a go-to search can show by name.
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

public interface NavigationItem {
  @Nullable String getName();

  /** How the item shows in a go-to list; none by default. */
  default @Nullable ItemPresentation getPresentation() {
    return null;
  }
}

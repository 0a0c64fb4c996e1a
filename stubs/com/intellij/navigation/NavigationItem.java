// Stand-in for the host platform's NavigationItem: an item a go-to search can show by name.
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

public interface NavigationItem {
  @Nullable String getName();
}

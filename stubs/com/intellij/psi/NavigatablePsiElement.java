// Stand-in for the host platform's NavigatablePsiElement: a tree element the editor can navigate to.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.pom.Navigatable;

public interface NavigatablePsiElement extends PsiElement, Navigatable, NavigationItem {
  /** An element without a name of its own has none. */
  @Override
  default @org.jetbrains.annotations.Nullable String getName() {
    return null;
  }
}

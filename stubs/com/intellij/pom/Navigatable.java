// Stand-in for the host platform's Navigatable: something the user can go to.
package com.intellij.pom;

public interface Navigatable {
  Navigatable[] EMPTY_NAVIGATABLE_ARRAY = new Navigatable[0];

  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}

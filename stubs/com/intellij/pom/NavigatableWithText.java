// Stand-in for the host platform's NavigatableWithText: something the user can go to, with the text of the go-to action.
package com.intellij.pom;

import org.jetbrains.annotations.Nullable;

public interface NavigatableWithText extends Navigatable {
  /** The text of the action that goes there (null: the default text). */
  @Nullable String getNavigateActionText(boolean focusEditor);

  @Override
  default void navigate(boolean requestFocus) {
  }

  @Override
  default boolean canNavigate() {
    return false;
  }

  @Override
  default boolean canNavigateToSource() {
    return false;
  }
}

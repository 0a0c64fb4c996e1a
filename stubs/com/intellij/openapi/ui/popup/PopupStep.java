// Stand-in for the host platform's PopupStep: one step of a popup; choosing a value may lead to a next step.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public interface PopupStep<T> {
  PopupStep<?> FINAL_CHOICE = null;

  @Nullable String getTitle();

  @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice);
}

// Stand-in for the host platform's BaseListPopupStep: a list step over given values, shown by their toString.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final @Nullable String myTitle;
  private final List<T> myValues;
  private int myDefaultOptionIndex = -1;

  public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values) {
    myTitle = title;
    myValues = List.copyOf(values);
  }

  @Override
  public @Nullable String getTitle() {
    return myTitle;
  }

  @Override
  public @NotNull List<T> getValues() {
    return myValues;
  }

  @Override
  public @NotNull String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  public @Nullable javax.swing.Icon getIconFor(T value) {
    return null;
  }

  public @Nullable ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  /** Runs the given step once the popup is closed; the stand-in popup is closed as soon as a value is chosen. */
  public @Nullable PopupStep<?> doFinalStep(@Nullable Runnable runnable) {
    if (runnable != null) runnable.run();
    return FINAL_CHOICE;
  }

  /** The index of the value selected when the popup opens; -1 for none. */
  public boolean isMnemonicsNavigationEnabled() {
    return false;
  }

  public boolean isSpeedSearchEnabled() {
    return false;
  }

  public int getDefaultOptionIndex() {
    return myDefaultOptionIndex;
  }

  public void setDefaultOptionIndex(int defaultOptionIndex) {
    myDefaultOptionIndex = defaultOptionIndex;
  }
}

// Stand-in for the host platform's ComboboxSpeedSearch: typing in a combo box selects the first item whose text starts with what was typed.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;

public class ComboboxSpeedSearch {
  private final JComboBox<?> myComboBox;

  public ComboboxSpeedSearch(@NotNull JComboBox<?> comboBox, @Nullable Object unused) {
    myComboBox = comboBox;
  }

  protected String getElementText(Object element) {
    return String.valueOf(element);
  }

  /** Installs the search on the combo box, finding items by the text the function gives them. */
  public static <T> @NotNull ComboboxSpeedSearch installSpeedSearch(@NotNull JComboBox<T> comboBox, @NotNull java.util.function.Function<? super T, String> textGetter) {
    ComboboxSpeedSearch search = new ComboboxSpeedSearch(comboBox, null) {
      @Override
      @SuppressWarnings("unchecked")
      protected String getElementText(Object element) {
        return textGetter.apply((T)element);
      }
    };
    search.setupListeners();
    return search;
  }

  public void setupListeners() {
    myComboBox.setKeySelectionManager((key, model) -> {
      String prefix = String.valueOf(key).toLowerCase();
      for (int i = 0; i < model.getSize(); i++) {
        Object element = model.getElementAt(i);
        if (element != null && getElementText(element).toLowerCase().startsWith(prefix)) return i;
      }
      return -1;
    });
  }
}

// Stand-in for the host platform's MutableCollectionComboBoxModel: a combo-box model whose items can be added and removed.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class MutableCollectionComboBoxModel<T> extends CollectionComboBoxModel<T> {
  public MutableCollectionComboBoxModel() {
    super(new ArrayList<>());
  }

  public MutableCollectionComboBoxModel(@NotNull List<T> items) {
    super(new ArrayList<>(items));
  }
}

// Stand-in for the host platform's IPopupChooserBuilder: sets up a popup that lets the user pick one item of a list.
package com.intellij.openapi.ui.popup;

import java.util.function.Consumer;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.Nls;

public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setTitle(@Nls String title);

  IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

  IPopupChooserBuilder<T> setResizable(boolean resizable);

  IPopupChooserBuilder<T> setMovable(boolean movable);

  IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);

  JBPopup createPopup();

  default IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus) {
    return this;
  }

  /** A callback that reads the chosen item itself (from the list it was built over). */
  default IPopupChooserBuilder<T> setItemChosenCallback(Runnable callback) {
    return setItemChosenCallback(item -> callback.run());
  }

  /** Typing filters the items by the text this function gives; the stand-in shows them all. */
  default IPopupChooserBuilder<T> setFilteringEnabled(java.util.function.Function<Object, String> namer) {
    return this;
  }

  default IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    return this;
  }

  /** The chosen items come as a set; in the stand-in one item is chosen at a time. */
  default IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super java.util.Set<? extends T>> callback) {
    return setItemChosenCallback((T item) -> callback.accept(java.util.Collections.singleton(item)));
  }

  /** Typing filters the items by the text the namer gives; the stand-in shows them all. */
  default IPopupChooserBuilder<T> setNamerForFiltering(java.util.function.Function<? super T, String> namer) {
    return this;
  }

  default IPopupChooserBuilder<T> setFont(java.awt.Font font) {
    return this;
  }

  /** Hints shown for the selected item follow the selection; the stand-in shows no hints. */
  default IPopupChooserBuilder<T> withHintUpdateSupply() {
    return this;
  }
}

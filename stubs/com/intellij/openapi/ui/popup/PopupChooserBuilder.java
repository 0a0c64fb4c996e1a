// Stand-in for the host platform's PopupChooserBuilder: a popup over a list; choosing an item calls back and closes the popup.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.popup.AbstractPopup;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Puts the items in a single-selection list wrapped in a scroll pane, and any settled non-null
 * selection runs the callback and closes the popup, unlike the platform, which chooses on click or
 * Enter; setResizable and setMovable are ignored.
 */
public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JList<T> myList;
  private String myTitle;
  private Consumer<? super T> myCallback;

  @SuppressWarnings("unchecked")
  public PopupChooserBuilder(List<? extends T> items) {
    myList = new JList<>((T[])items.toArray());
    myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /** A popup over an existing list. */
  public PopupChooserBuilder(JList<T> list) {
    myList = list;
    myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  @Override
  public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    if (preselection != null) myList.setSelectedValue(preselection, shouldScroll);
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setTitle(String title) {
    myTitle = title;
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    myList.setCellRenderer(renderer);
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setResizable(boolean resizable) {
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setMovable(boolean movable) {
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) {
    myCallback = callback;
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setFont(java.awt.Font font) {
    myList.setFont(font);
    return this;
  }

  /** The scroll pane the list sits in once the popup is created; null before. */
  public JScrollPane getScrollPane() {
    return (JScrollPane)javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, myList);
  }

  @Override
  public JBPopup createPopup() {
    AbstractPopup popup = new AbstractPopup(new JScrollPane(myList), myTitle, List.of(), List.of(myList), null);
    myList.addListSelectionListener(event -> {
      T value = myList.getSelectedValue();
      if (event.getValueIsAdjusting() || value == null) return;
      if (myCallback != null) myCallback.accept(value);
      popup.cancel();
    });
    return popup;
  }
}

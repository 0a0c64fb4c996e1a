// Stand-in for the host platform's PopupListElementRenderer: draws a list popup's row as a label with the step's text for the value.
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListPopupStep;
import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public class PopupListElementRenderer<E> implements ListCellRenderer<E> {
  protected final ListPopupImpl myPopup;
  protected final JLabel myTextLabel = new JLabel();

  public PopupListElementRenderer(@NotNull ListPopupImpl popup) {
    myPopup = popup;
    myTextLabel.setOpaque(true);
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
    @SuppressWarnings("unchecked") ListPopupStep<E> step = (ListPopupStep<E>)myPopup.getListStep();
    // Only the step's text is drawn; the platform renderer also shows icons, separators and
    // submenu arrows.
    myTextLabel.setText(step.getTextFor(value));
    myTextLabel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    myTextLabel.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    customizeComponent(list, value, isSelected);
    return myTextLabel;
  }

  protected void customizeComponent(JList<? extends E> list, E value, boolean isSelected) {
  }
}

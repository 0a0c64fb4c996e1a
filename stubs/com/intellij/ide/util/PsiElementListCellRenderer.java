// Stand-in for the host platform's PsiElementListCellRenderer: a list cell showing an element's icon, its text and its container's text.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.Nullable;

public abstract class PsiElementListCellRenderer<T extends PsiElement> implements ListCellRenderer<Object> {
  public abstract String getElementText(T element);

  protected abstract @Nullable String getContainerText(T element, String name);

  /** Orders elements as the list shows them: by their text, then by their container's text. */
  public Comparator<T> getComparator() {
    return Comparator.comparing((T element) -> String.valueOf(getElementText(element)))
      .thenComparing(element -> String.valueOf(getContainerText(element, getElementText(element))));
  }

  protected Icon getIcon(PsiElement element) {
    return element.getIcon(0);
  }

  /** Fills the cell for a value that is no element; false leaves the value's plain text. */
  protected boolean customizeNonPsiElementLeftRenderer(ColoredListCellRenderer renderer, JList list, Object value, int index,
                                                       boolean selected, boolean hasFocus) {
    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
    ColoredListCellRenderer<Object> renderer = new ColoredListCellRenderer<>() {
      @Override
      protected void customizeCellRenderer(JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
        if (value instanceof PsiElement) {
          T element = (T)value;
          setIcon(PsiElementListCellRenderer.this.getIcon(element));
          String text = getElementText(element);
          append(text != null ? text : "");
          String container = getContainerText(element, text);
          if (container != null) append(" " + container, SimpleTextAttributes.GRAYED_ATTRIBUTES);
        }
        else if (!customizeNonPsiElementLeftRenderer(this, list, value, index, selected, hasFocus)) {
          append(String.valueOf(value));
        }
      }
    };
    return renderer.getListCellRendererComponent((JList<Object>)list, value, index, selected, hasFocus);
  }
}

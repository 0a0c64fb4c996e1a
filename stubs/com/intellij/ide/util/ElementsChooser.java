// Stand-in for the host platform's ElementsChooser: a list of elements with a check box each.
package com.intellij.ide.util;

import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ElementsChooser<T> extends JPanel {
  private final List<T> myElements;
  private final boolean myMarked;
  private final Map<T, JCheckBox> myCheckBoxes = new LinkedHashMap<>();

  public ElementsChooser(@NotNull List<T> elements, boolean marked) {
    myElements = elements;
    myMarked = marked;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  /** The text of an element's row. */
  protected String getItemText(@NotNull T value) {
    return String.valueOf(value);
  }

  /**
   * This stub ignores the flag, unlike the platform, where it sets whether unmarked rows are
   * painted in a different colour.
   */
  public void setColorUnmarkedElements(boolean color) {
  }

  private void fill() {
    if (!myCheckBoxes.isEmpty() || myElements.isEmpty()) return;
    for (T element : myElements) {
      JCheckBox checkBox = new JCheckBox(getItemText(element), myMarked);
      myCheckBoxes.put(element, checkBox);
      add(checkBox);
    }
  }

  @Override
  public void addNotify() {
    fill();
    super.addNotify();
  }

  public @NotNull List<T> getMarkedElements() {
    fill();
    List<T> result = new ArrayList<>();
    myCheckBoxes.forEach((element, checkBox) -> {
      if (checkBox.isSelected()) result.add(element);
    });
    return result;
  }
}

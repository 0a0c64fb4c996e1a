// Stand-in for the host platform's ExtendableTextComponent: a text component that carries icons (extensions) inside it.
package com.intellij.ui.components.fields;

import javax.swing.Icon;

public interface ExtendableTextComponent {
  interface Extension {
    Icon getIcon(boolean hovered);

    /** The width the extension takes in the field: its icon and a gap. */
    default int getPreferredSpace() {
      Icon icon = getIcon(true);
      return icon == null ? 0 : icon.getIconWidth() + 2;
    }
  }
}

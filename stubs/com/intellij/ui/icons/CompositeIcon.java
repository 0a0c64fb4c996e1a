// Stand-in for the host platform's CompositeIcon: an icon made of other icons.
package com.intellij.ui.icons;

import javax.swing.Icon;

public interface CompositeIcon extends Icon {
  int getIconCount();

  Icon getIcon(int index);
}

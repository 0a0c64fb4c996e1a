// Stand-in for the host platform's RowIcon: icons painted side by side.
package com.intellij.ui.icons;

import java.util.List;

import javax.swing.Icon;

public interface RowIcon extends CompositeIcon {
  List<Icon> getAllIcons();
}

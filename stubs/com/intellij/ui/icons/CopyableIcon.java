// Stand-in for the host platform's CopyableIcon: an icon that can hand out a copy of itself.
package com.intellij.ui.icons;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface CopyableIcon extends Icon {
  @NotNull Icon copy();
}

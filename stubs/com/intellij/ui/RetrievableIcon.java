// Stand-in for the host platform's RetrievableIcon: an icon that wraps another one.
package com.intellij.ui;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public interface RetrievableIcon extends Icon {
  @NotNull
  Icon retrieveIcon();
}

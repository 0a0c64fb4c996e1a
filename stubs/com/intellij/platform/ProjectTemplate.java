// Stand-in for the host platform's ProjectTemplate: a kind of project the new-project wizard offers (its name and icon).
package com.intellij.platform;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface ProjectTemplate {
  @NotNull @Nls String getName();

  Icon getIcon();
}

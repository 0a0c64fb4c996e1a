// Stand-in for the host platform's DeferredIcon: an icon computed later; it shows a placeholder until then.
package com.intellij.ui;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public interface DeferredIcon extends Icon {
  @NotNull
  Icon evaluate();
}

package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The icons of JavaScript declarations.
 */
public class JSIconProvider {
  public static final JSIconProvider DEFAULT_INSTANCE = new JSIconProvider();

  public @NotNull Icon getClassIcon() {
    return IconManager.getInstance().getPlatformIcon(PlatformIcons.Class);
  }
}

// Stand-in for the host platform's BadgeIconSupplier: an icon with a status badge drawn on it; the stand-in's icons are blank, so the badged icons are the icon itself.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class BadgeIconSupplier {
  private final Icon myIcon;

  public BadgeIconSupplier(@NotNull Icon icon) {
    myIcon = icon;
  }


  public @NotNull Icon getLiveIndicatorIcon() {
    return myIcon;
  }

  public @NotNull Icon getWarningIcon() {
    return myIcon;
  }

  public @NotNull Icon getErrorIcon() {
    return myIcon;
  }
}

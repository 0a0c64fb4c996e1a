/*
 * Exposes the Cypress icons as constants, each loaded once when the class initializes, through the
 * platform IconManager, with its resource path resolved by this class's own class loader.
 */
package com.intellij.aqua.runners.cypress;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class AquaRunnersCypressIcons {
  public static final @NotNull Icon Cypress = load("icons/cypress.svg", -420449010, 2);
  public static final @NotNull Icon Cypress_20x20 = load("icons/cypress@20x20.svg", 534470307, 2);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    IconManager iconManager = IconManager.getInstance();
    return iconManager.loadRasterizedIcon(path, AquaRunnersCypressIcons.class.getClassLoader(), cacheKey, flags);
  }
}

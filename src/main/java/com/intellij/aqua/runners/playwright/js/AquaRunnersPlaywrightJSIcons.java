/*
 * Exposes the Playwright icon as a constant, loaded once when the class initializes, through
 * IconManager, with the path resolved by this class's own class loader.
 */
package com.intellij.aqua.runners.playwright.js;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class AquaRunnersPlaywrightJSIcons {
  public static final @NotNull Icon Playwright = load("icons/playwright.svg", 2117021106, 0);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    IconManager iconManager = IconManager.getInstance();
    return iconManager.loadRasterizedIcon(path, AquaRunnersPlaywrightJSIcons.class.getClassLoader(), cacheKey, flags);
  }
}

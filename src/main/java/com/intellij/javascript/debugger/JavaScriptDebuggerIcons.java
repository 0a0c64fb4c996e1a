/*
 * Loads two SVG icons for JavaScript debug run configurations once, when the class initializes,
 * through the platform icon manager with this class's class loader.
 */
package com.intellij.javascript.debugger;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class JavaScriptDebuggerIcons {
  @NotNull
  private static Icon load(@NotNull String path, int cacheKey, int flags) {
    //noinspection ConstantConditions
    return IconManager.getInstance().loadRasterizedIcon(path, JavaScriptDebuggerIcons.class.getClassLoader(), cacheKey, flags);
  }
 
  /**
   * The integer is passed through as the icon cache key, and flags are zero.
   */
  public static final @NotNull Icon JavaScript_debug_configuration = load("icons/JavaScript_debug_configuration.svg", -1747941960, 0);
  public static final @NotNull Icon JavaScript_remote_debug_configuration = load("icons/JavaScript_remote_debug_configuration.svg", -559590632, 0);
}

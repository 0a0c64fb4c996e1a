package com.intellij.uml;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of the diagrams, loaded once when this class initializes.
 */
public final class UmlIcons {
  public static final @NotNull Icon Dependencies = load("icons/uml/dependencies.svg");

  private static @NotNull Icon load(@NotNull String path) {
    return IconLoader.getIcon(path, UmlIcons.class);
  }
}

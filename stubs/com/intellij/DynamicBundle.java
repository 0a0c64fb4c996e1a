// Stand-in for the host platform's DynamicBundle: an AbstractBundle (no language packs here).
package com.intellij;

import org.jetbrains.annotations.NotNull;

import java.util.ResourceBundle;

/**
 * Unlike the host's DynamicBundle, consults no language pack: texts always come from the root
 * properties.
 */
public class DynamicBundle extends AbstractBundle {
  public DynamicBundle(@NotNull String pathToBundle) {
    super(pathToBundle);
  }

  public DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
    super(bundleClass, pathToBundle);
  }

  public static @NotNull ResourceBundle getBundle(@NotNull String pathToBundle, @NotNull Class<?> bundleClass) {
    ClassLoader loader = bundleClass.getClassLoader();
    return getResourceBundle(pathToBundle, loader != null ? loader : ClassLoader.getSystemClassLoader());
  }

  public static @NotNull ResourceBundle getBundle(@NotNull String pathToBundle) {
    return getBundle(pathToBundle, DynamicBundle.class);
  }
}

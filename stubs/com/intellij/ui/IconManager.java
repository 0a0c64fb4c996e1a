// Stand-in for the host platform's IconManager: every icon it gives is blank (no image files are loaded).
package com.intellij.ui;

import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class IconManager {
  private static final IconManager ourInstance = new IconManager();

  public static @NotNull IconManager getInstance() {
    return ourInstance;
  }

  /**
   * In this stub each icon is blank and 16 pixels square whatever the id or path, unlike the
   * platform's, which loads the image; createEmptyIcon keeps the given icon's size.
   */
  public @NotNull Icon getPlatformIcon(@NotNull PlatformIcons id) {
    return IconLoader.blank(16, 16);
  }

  public @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) {
    return IconLoader.blank(16, 16);
  }

  public @NotNull Icon getIcon(@NotNull String path, @NotNull ClassLoader classLoader) {
    return IconLoader.blank(16, 16);
  }

  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
    return IconLoader.blank(16, 16);
  }

  public @NotNull Icon createLayered(Icon @NotNull ... icons) {
    return new LayeredIcon(icons);
  }

  public @NotNull Icon createRowIcon(Icon @NotNull ... icons) {
    return new RowIcon(icons);
  }

  public @NotNull Icon createEmptyIcon(@NotNull Icon icon) {
    return IconLoader.blank(icon.getIconWidth(), icon.getIconHeight());
  }
}

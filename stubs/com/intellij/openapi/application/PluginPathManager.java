// Stand-in for the host platform's PluginPathManager: plug-in resources are looked up on the class path; there is no plug-in source tree.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public final class PluginPathManager {
  private PluginPathManager() {
  }

  /**
   * The resource as a file on disk, or null when the class loader has none or holds it inside an archive.
   */
  public static @Nullable File getPluginResource(@NotNull Class<?> pluginClass, @NotNull String resourceName) {
    ClassLoader loader = pluginClass.getClassLoader();
    URL url = loader == null ? null : loader.getResource(resourceName);
    if (url == null || !"file".equals(url.getProtocol())) return null;
    try {
      return new File(url.toURI());
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  /**
   * The path under the plug-ins' home folder, given by the system property idea.plugins.home (the working folder if unset).
   */
  public static @NotNull File getPluginHome(@NotNull String relativePath) {
    return new File(System.getProperty("idea.plugins.home", "."), relativePath);
  }
}

// Stand-in for the host platform's PathManager: the folders the IDE keeps its config, system data and logs in
// (under java.io.tmpdir/ide-plugins-host unless the idea.*.path properties name others).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class PathManager {
  private PathManager() {
  }

  private static @NotNull String path(@NotNull String property, @NotNull String name) {
    String value = System.getProperty(property);
    if (value != null) return value;
    return Paths.get(System.getProperty("java.io.tmpdir"), "ide-plugins-host", name).toString();
  }

  public static @NotNull String getHomePath() {
    // Unlike the platform, which finds the IDE's installation folder, this gives the property or a
    // temporary folder.
    return path("idea.home.path", "home");
  }

  public static @NotNull String getConfigPath() {
    return path("idea.config.path", "config");
  }

  public static @NotNull Path getConfigDir() {
    return Paths.get(getConfigPath());
  }

  public static @NotNull String getSystemPath() {
    return path("idea.system.path", "system");
  }

  public static @NotNull Path getSystemDir() {
    return Paths.get(getSystemPath());
  }

  public static @NotNull String getLogPath() {
    return path("idea.log.path", "log");
  }

  public static @NotNull Path getLogDir() {
    return Paths.get(getLogPath());
  }

  public static @NotNull String getTempPath() {
    return Paths.get(getSystemPath(), "tmp").toString();
  }

  public static @NotNull String getPluginsPath() {
    return path("idea.plugins.path", "plugins");
  }

  public static @NotNull Path getPluginsDir() {
    return Paths.get(getPluginsPath());
  }

  public static @NotNull Path getCommonDataPath() {
    return Paths.get(path("idea.common.data.path", "common"));
  }

  public static @Nullable String getJarPathForClass(@NotNull Class<?> aClass) {
    try {
      return new File(aClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
    catch (Exception e) {
      return null;
    }
  }

  public static @Nullable Path getPluginResource(@NotNull Class<?> aClass, @NotNull String resourcePath) {
    URL url = aClass.getClassLoader().getResource(resourcePath);
    if (url == null || !"file".equals(url.getProtocol())) return null;
    try {
      return Paths.get(url.toURI());
    }
    catch (Exception e) {
      return null;
    }
  }

  public static @Nullable Path getPluginResourceOrSource(@NotNull Class<?> aClass, @NotNull String resourcePath) {
    return getPluginResource(aClass, resourcePath);
  }
}

// Stand-in for the host platform's DimensionService: window sizes kept by key (and project) for the session.
package com.intellij.openapi.util;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps sizes only in memory, keyed by key plus the project's location hash, copying them in and
 * out, unlike the platform, which saves them with its settings.
 */
public final class DimensionService {
  private static final DimensionService ourInstance = new DimensionService();
  private final Map<String, Dimension> mySizes = new ConcurrentHashMap<>();

  public static @NotNull DimensionService getInstance() {
    return ourInstance;
  }

  private static String key(@NotNull String key, @Nullable Project project) {
    return project == null ? key : key + "@" + project.getLocationHash();
  }

  public @Nullable Dimension getSize(@NotNull String key, @Nullable Project project) {
    Dimension size = mySizes.get(key(key, project));
    return size == null ? null : new Dimension(size);
  }

  public void setSize(@NotNull String key, @Nullable Dimension size, @Nullable Project project) {
    if (size == null) mySizes.remove(key(key, project));
    else mySizes.put(key(key, project), new Dimension(size));
  }
}

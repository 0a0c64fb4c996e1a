// Stand-in for the host platform's PluginId: the id of a plug-in.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns ids: getId returns one shared instance per string; findId gives null for unseen strings.
 */
public final class PluginId implements Comparable<PluginId> {
  private static final Map<String, PluginId> ourIds = new ConcurrentHashMap<>();
  private final String myIdString;

  private PluginId(@NotNull String idString) {
    myIdString = idString;
  }

  public static @NotNull PluginId getId(@NotNull String idString) {
    return ourIds.computeIfAbsent(idString, PluginId::new);
  }

  public static PluginId findId(@NotNull String idString) {
    return ourIds.get(idString);
  }

  public @NotNull String getIdString() {
    return myIdString;
  }

  @Override
  public int compareTo(@NotNull PluginId o) {
    return myIdString.compareTo(o.myIdString);
  }

  @Override
  public String toString() {
    return myIdString;
  }
}

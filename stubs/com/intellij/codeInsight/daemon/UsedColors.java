// Stand-in for the host platform's UsedColors: the rainbow colour index of each name, kept on the context element.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderEx;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UsedColors {
  private static final Key<Map<String, Integer>> USED_COLORS = Key.create("USED_COLORS");

  private UsedColors() {
  }

  /** A new name takes the next index, counting round [colorsCount]. */
  public static int getOrAddColorIndex(@NotNull UserDataHolderEx context, @NotNull String name, int colorsCount) {
    Map<String, Integer> colors = context.putUserDataIfAbsent(USED_COLORS, new ConcurrentHashMap<>());
    synchronized (colors) {
      return colors.computeIfAbsent(name, n -> colors.size() % colorsCount);
    }
  }
}

// Stand-in for the host platform's RootType: a kind of scratch root (scratches, consoles, ...), each a folder under the host's config folder.
package com.intellij.ide.scratch;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RootType {
  private static final Map<String, RootType> ROOTS = new ConcurrentHashMap<>();

  private final String myId;

  protected RootType(@NotNull String id) {
    myId = id;
  }

  public final @NotNull String getId() {
    return myId;
  }

  public static @NotNull RootType findById(@NotNull String id) {
    return ROOTS.computeIfAbsent(id, RootType::new);
  }
}

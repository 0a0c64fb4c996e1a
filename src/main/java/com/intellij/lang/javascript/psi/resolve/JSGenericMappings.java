package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;

/**
 * The candidate types collected for each generic parameter while generic arguments are inferred from a call: the types met
 * directly in argument positions, and apart from them the types met for generics nested in other generic arguments (the deep
 * mapping, applied to the chosen values afterwards).
 */
public final class JSGenericMappings {
  private final MultiMap<JSTypeGenericId, JSType> myMapping = MultiMap.createLinked();
  private final MultiMap<JSTypeGenericId, JSType> myDeepMapping = MultiMap.createLinked();

  public void put(@NotNull JSTypeGenericId id, @NotNull JSType type) {
    myMapping.putValue(id, type);
  }

  /**
   * Adds every candidate of the other mappings to these, direct and deep alike.
   */
  public void putAll(@NotNull JSGenericMappings other) {
    copyValues(other.myMapping, myMapping);
    copyValues(other.myDeepMapping, myDeepMapping);
  }

  /**
   * A copy that can take candidates without changing these mappings (a trial match that may be dropped).
   */
  public @NotNull JSGenericMappings copy() {
    JSGenericMappings copy = new JSGenericMappings();
    copy.putAll(this);
    return copy;
  }

  public boolean isEmpty() {
    return myMapping.isEmpty() && myDeepMapping.isEmpty();
  }

  public @NotNull MultiMap<JSTypeGenericId, JSType> getMapping() {
    return myMapping;
  }

  public @NotNull MultiMap<JSTypeGenericId, JSType> getDeepMapping() {
    return myDeepMapping;
  }

  private static void copyValues(@NotNull MultiMap<JSTypeGenericId, JSType> from, @NotNull MultiMap<JSTypeGenericId, JSType> to) {
    for (JSTypeGenericId id : from.keySet()) {
      for (JSType type : from.get(id)) {
        to.putValue(id, type);
      }
    }
  }
}

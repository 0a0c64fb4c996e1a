package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The names declared in a scope, keyed by the hash of the name.
 */
public final class JSScopeNamesCache {
  private JSScopeNamesCache() {
  }

  /**
   * Adds the element under the hash, compactly: a single element is kept as itself, several elements under one hash as a
   * list in the order added.
   */
  @SuppressWarnings("unchecked")
  public static void addElementCompact(@NotNull Int2ObjectMap<Object> defs, @NotNull JSElement element, int hash) {
    Object existing = defs.get(hash);
    if (existing == null) {
      defs.put(hash, element);
    }
    else if (existing instanceof List) {
      ((List<JSElement>)existing).add(element);
    }
    else {
      List<JSElement> elements = new ArrayList<>(2);
      elements.add((JSElement)existing);
      elements.add(element);
      defs.put(hash, elements);
    }
  }
}

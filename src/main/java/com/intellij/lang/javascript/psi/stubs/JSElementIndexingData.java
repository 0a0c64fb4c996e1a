package com.intellij.lang.javascript.psi.stubs;

import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Map;

/**
 * What an element adds to the indexes besides itself: implicit elements and doc-comment typedefs.
 */
public interface JSElementIndexingData {
  @Nullable Collection<JSImplicitElement> getImplicitElements();

  /** The typedefs declared, each as its name and its type text. */
  @Nullable Collection<Pair<String, String>> getTypedefs();

  /** Strings that frameworks store with the element by key (a React call's default name under "alt.default.name"); null where none. */
  default @Nullable Map<String, String> getUserStrings() {
    return null;
  }
}

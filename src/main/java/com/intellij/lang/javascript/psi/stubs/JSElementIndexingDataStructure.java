package com.intellij.lang.javascript.psi.stubs;

import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

/**
 * What an element adds to the indexes, in the plain form a stub writes: the implicit elements by name and kind, the
 * typedefs by name and type text, and the frameworks' user strings.
 */
public interface JSElementIndexingDataStructure {
  @NotNull List<Pair<String, JSImplicitElement.Type>> getImplicitElements();

  @NotNull List<Pair<String, String>> getTypedefs();

  @NotNull Map<String, String> getUserStrings();
}

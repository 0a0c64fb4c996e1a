package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataStructureImpl;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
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

  /** Records that the type extends the base type (both as the base-types index writes them); data read from an element takes no more. */
  default void addBaseType(@NotNull String type, @NotNull String baseType) {
    throw new UnsupportedOperationException("The indexing data of " + getClass().getName() + " is read only");
  }

  /** Whether the data adds nothing to the indexes. */
  default boolean isEmpty() {
    Collection<JSImplicitElement> implicitElements = getImplicitElements();
    Collection<Pair<String, String>> typedefs = getTypedefs();
    Map<String, String> userStrings = getUserStrings();
    return (implicitElements == null || implicitElements.isEmpty()) && (typedefs == null || typedefs.isEmpty()) &&
           (userStrings == null || userStrings.isEmpty());
  }

  /** The data in the plain form a stub writes. */
  default @NotNull JSElementIndexingDataStructure toStructure() {
    List<Pair<String, JSImplicitElement.Type>> implicitElements = new ArrayList<>();
    if (getImplicitElements() != null) {
      for (JSImplicitElement element : getImplicitElements()) implicitElements.add(Pair.create(element.getName(), element.getType()));
    }
    List<Pair<String, String>> typedefs = getTypedefs() != null ? new ArrayList<>(getTypedefs()) : new ArrayList<>();
    Map<String, String> userStrings = getUserStrings() != null ? new LinkedHashMap<>(getUserStrings()) : new LinkedHashMap<>();
    return new JSElementIndexingDataStructureImpl(implicitElements, typedefs, userStrings);
  }
}

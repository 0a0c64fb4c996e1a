package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * State of one substitution of generic parameters through a type hierarchy: the types already under substitution (to stop
 * cycles), the generic arguments in force, and flags kept as user data.
 */
public interface JSTypeSubstitutionContext extends UserDataHolder {
  /**
   * Records a type as being substituted; false when it already is, i.e. the substitution has come back to it.
   */
  boolean add(@NotNull JSType type);

  boolean isVisited(@NotNull JSType type);

  /**
   * Whether a result computed in this context may be cached on the type alone.
   */
  boolean canCache();

  /**
   * Whether a null result (from a cycle) may be cached as well.
   */
  boolean canCacheNull();

  /**
   * Substitutes a type nested in the current one: same flags and generic arguments; the types under substitution
   * here still count as visited there.
   */
  @Nullable JSType substituteNested(@NotNull JSType type);

  /**
   * A context for the body of a generic declaration applied to the given arguments.
   */
  @NotNull JSTypeSubstitutionContext withGenerics(@NotNull List<JSType> arguments);
}

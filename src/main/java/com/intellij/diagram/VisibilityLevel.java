/*
 * An immutable pair of an internal name and a display name. Equality, hash and toString use only
 * the name, so two levels with the same name but different display names are equal and count as
 * one entry in a set or as a map key.
 */
package com.intellij.diagram;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A level of visibility of node items (e.g. public, protected, private), offered by a visibility manager.
 */
public final class VisibilityLevel {
  private final @NotNull String myName;
  private final @NotNull @Nls String myDisplayName;

  public VisibilityLevel(@NotNull String name, @NotNull @Nls String displayName) {
    myName = name;
    myDisplayName = displayName;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull @Nls String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VisibilityLevel && myName.equals(((VisibilityLevel)o).myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}

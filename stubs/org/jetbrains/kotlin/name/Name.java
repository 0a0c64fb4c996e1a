// Stand-in for the Kotlin compiler's Name: a simple name, special names written in angle brackets.
package org.jetbrains.kotlin.name;

import org.jetbrains.annotations.NotNull;

public final class Name {
  private final String name;
  private final boolean special;

  private Name(@NotNull String name, boolean special) {
    this.name = name;
    this.special = special;
  }

  public static @NotNull Name identifier(@NotNull String name) {
    return new Name(name, false);
  }

  /**
   * Any string is accepted here; the compiler's Name throws unless it starts with '<'.
   */
  public static @NotNull Name special(@NotNull String name) {
    return new Name(name, true);
  }

  public @NotNull String asString() {
    return name;
  }

  public boolean isSpecial() {
    return special;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Name other && special == other.special && name.equals(other.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + (special ? 1 : 0);
  }

  @Override
  public String toString() {
    return name;
  }
}

// Stand-in for the PHP plug-in's PhpType: a set of PHP type names (a union), such as \int|\string.
package com.jetbrains.php.lang.psi.resolve.types;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PhpType {
  public static final PhpType MIXED = new PhpType().add("\\mixed");

  private static final List<String> PRIMITIVES = List.of("\\int", "\\float", "\\string", "\\bool", "\\array", "\\mixed", "\\void",
                                                         "\\null", "\\object", "\\callable", "\\iterable", "\\resource",
                                                         "\\false", "\\true", "\\never", "\\static", "\\self");

  private final Set<String> myTypes = new LinkedHashSet<>();

  /** A type still to be resolved: a signature ({@code #C\Shop.total}) or an unknown ({@code ?}). */
  public static boolean isUnresolved(@NotNull String type) {
    return type.startsWith("#") || type.startsWith("?");
  }

  public static boolean isPrimitiveType(@NotNull String type) {
    return PRIMITIVES.contains(type.toLowerCase());
  }

  /** The element type of an array type: {@code \Shop\Item[]} gives {@code \Shop\Item}. */
  public static @NotNull String unpluralize(@NotNull String type) {
    return type.endsWith("[]") ? type.substring(0, type.length() - 2) : type;
  }

  public @NotNull PhpType add(@NotNull String type) {
    myTypes.add(type);
    return this;
  }

  public @NotNull Set<String> getTypes() {
    return myTypes;
  }

  public boolean isEmpty() {
    return myTypes.isEmpty();
  }

  /** Whether a part is still an unresolved signature (such as #C\Foo.bar) rather than a type name. */
  public boolean hasUnknown() {
    return myTypes.stream().anyMatch(type -> type.startsWith("#") || type.startsWith("?"));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PhpType && myTypes.equals(((PhpType)o).myTypes);
  }

  @Override
  public int hashCode() {
    return myTypes.hashCode();
  }

  @Override
  public String toString() {
    return String.join("|", myTypes);
  }
}

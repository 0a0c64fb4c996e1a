// Stand-in for the Kotlin compiler's FqName: a dotted fully qualified name.
package org.jetbrains.kotlin.name;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class FqName {
  private final String fqName;

  public FqName(@NotNull String fqName) {
    this.fqName = fqName;
  }

  public @NotNull List<Name> pathSegments() {
    List<Name> segments = new ArrayList<>();
    if (fqName.isEmpty()) return segments;
    // Every segment becomes an identifier; the compiler's FqName makes ones starting with '<'
    // special.
    for (String segment : fqName.split("\\.")) {
      segments.add(Name.identifier(segment));
    }
    return segments;
  }

  @Override
  public String toString() {
    return fqName;
  }
}

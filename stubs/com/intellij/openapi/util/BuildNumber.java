// Stand-in for the host platform's BuildNumber: a product code and numeric components, e.g. IDE-251.1.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

/**
 * Parses text such as IDE-251.* into the product code before the first dash and integer parts,
 * with * and SNAPSHOT as Integer.MAX_VALUE, so it prints back as IDE-251.SNAPSHOT; any other
 * non-number gives null. compareTo checks only the parts, equals also the code.
 */
public final class BuildNumber implements Comparable<BuildNumber> {
  private final String myProductCode;
  private final int[] myComponents;

  public BuildNumber(@NotNull String productCode, int @NotNull ... components) {
    myProductCode = productCode;
    myComponents = components;
  }

  public static @Nullable BuildNumber fromString(@Nullable String version) {
    if (version == null || version.isBlank()) return null;
    String code = "";
    String rest = version.trim();
    int dash = rest.indexOf('-');
    if (dash >= 0) {
      code = rest.substring(0, dash);
      rest = rest.substring(dash + 1);
    }
    String[] parts = rest.split("\\.");
    int[] components = new int[parts.length];
    try {
      for (int i = 0; i < parts.length; i++) components[i] = parts[i].equals("*") || parts[i].equals("SNAPSHOT") ? Integer.MAX_VALUE : Integer.parseInt(parts[i]);
    }
    catch (NumberFormatException e) {
      return null;
    }
    return new BuildNumber(code, components);
  }

  public @NotNull String getProductCode() {
    return myProductCode;
  }

  public int getBaselineVersion() {
    return myComponents.length == 0 ? 0 : myComponents[0];
  }

  public int @NotNull [] getComponents() {
    return myComponents.clone();
  }

  public @NotNull String asStringWithoutProductCode() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < myComponents.length; i++) {
      if (i > 0) sb.append('.');
      sb.append(myComponents[i] == Integer.MAX_VALUE ? "SNAPSHOT" : String.valueOf(myComponents[i]));
    }
    return sb.toString();
  }

  public @NotNull String asString() {
    return myProductCode.isEmpty() ? asStringWithoutProductCode() : myProductCode + "-" + asStringWithoutProductCode();
  }

  @Override
  public int compareTo(@NotNull BuildNumber o) {
    return Arrays.compare(myComponents, o.myComponents);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BuildNumber && myProductCode.equals(((BuildNumber)o).myProductCode) && Arrays.equals(myComponents, ((BuildNumber)o).myComponents);
  }

  @Override
  public int hashCode() {
    return myProductCode.hashCode() * 31 + Arrays.hashCode(myComponents);
  }

  @Override
  public String toString() {
    return asString();
  }
}

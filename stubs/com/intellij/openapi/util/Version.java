// Stand-in for the host platform's Version: a major.minor.bugfix version number.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Version implements Comparable<Version> {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /**
   * Parses the leading "major[.minor[.bugfix]]" digits of a string; null when it does not start with a number.
   */
  public static @Nullable Version parseVersion(@NotNull String versionString) {
    String[] parts = versionString.trim().split("[.\\s-]");
    int[] numbers = new int[3];
    int count = 0;
    for (String part : parts) {
      if (count == 3 || part.isEmpty() || !part.chars().allMatch(Character::isDigit)) break;
      numbers[count++] = Integer.parseInt(part);
    }
    return count == 0 ? null : new Version(numbers[0], numbers[1], numbers[2]);
  }

  @Override
  public int compareTo(@NotNull Version o) {
    if (major != o.major) return Integer.compare(major, o.major);
    if (minor != o.minor) return Integer.compare(minor, o.minor);
    return Integer.compare(bugfix, o.bugfix);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && v.major == major && v.minor == minor && v.bugfix == bugfix;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + bugfix;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + bugfix;
  }
}

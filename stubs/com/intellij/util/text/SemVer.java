// Stand-in for the host platform's SemVer: a version major.minor.patch[-suffix] read from text.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SemVer implements Comparable<SemVer> {
  private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:-([^+]*))?(?:\\+.*)?");

  private final String myRawVersion;
  private final int myMajor;
  private final int myMinor;
  private final int myPatch;
  private final @Nullable String myPreRelease;

  public SemVer(@NotNull String rawVersion, int major, int minor, int patch) {
    this(rawVersion, major, minor, patch, null);
  }

  public SemVer(@NotNull String rawVersion, int major, int minor, int patch, @Nullable String preRelease) {
    myRawVersion = rawVersion;
    myMajor = major;
    myMinor = minor;
    myPatch = patch;
    myPreRelease = preRelease;
  }

  public static @Nullable SemVer parseFromText(@Nullable String text) {
    if (text == null) return null;
    Matcher matcher = PATTERN.matcher(text.trim());
    if (!matcher.matches()) return null;
    return new SemVer(text, Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)),
                      matcher.group(4));
  }

  /** The version as major.minor.patch, with its pre-release suffix when it has one. */
  public @NotNull String getParsedVersion() {
    return myMajor + "." + myMinor + "." + myPatch + (myPreRelease != null ? "-" + myPreRelease : "");
  }

  public @NotNull String getRawVersion() {
    return myRawVersion;
  }

  public int getMajor() {
    return myMajor;
  }

  public int getMinor() {
    return myMinor;
  }

  public int getPatch() {
    return myPatch;
  }

  public boolean isGreaterOrEqualThan(@NotNull SemVer other) {
    return compareTo(other) >= 0;
  }

  public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
    return compareTo(new SemVer(major + "." + minor + "." + patch, major, minor, patch)) >= 0;
  }

  @Override
  public int compareTo(@NotNull SemVer other) {
    if (myMajor != other.myMajor) return Integer.compare(myMajor, other.myMajor);
    if (myMinor != other.myMinor) return Integer.compare(myMinor, other.myMinor);
    if (myPatch != other.myPatch) return Integer.compare(myPatch, other.myPatch);
    if (myPreRelease == null || other.myPreRelease == null) return myPreRelease == null ? (other.myPreRelease == null ? 0 : 1) : -1;
    // Pre-release suffixes compare as plain strings in this stub, so "beta.10" sorts before
    // "beta.2"; the platform compares numeric dot-separated parts as numbers.
    return myPreRelease.compareTo(other.myPreRelease);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SemVer && compareTo((SemVer)o) == 0;
  }

  @Override
  public int hashCode() {
    return (myMajor * 31 + myMinor) * 31 + myPatch;
  }

  @Override
  public String toString() {
    return myRawVersion;
  }
}

// Stand-in for the host platform's agreement Version: major.minor of a user agreement; an absent or unreadable version is unknown.
package com.intellij.ide.gdpr;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Version {
  public static final Version UNKNOWN = new Version(-1, -1);
  private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)");

  private final int myMajor;
  private final int myMinor;

  public Version(int major, int minor) {
    myMajor = major;
    myMinor = minor;
  }

  public int getMajor() {
    return myMajor;
  }

  public int getMinor() {
    return myMinor;
  }

  public boolean isUnknown() {
    return myMajor < 0 || myMinor < 0;
  }

  public static @NotNull Version fromString(@Nullable String text) {
    if (text == null) return UNKNOWN;
    Matcher matcher = PATTERN.matcher(text.trim());
    return matcher.matches() ? new Version(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))) : UNKNOWN;
  }

  @Override
  public String toString() {
    return myMajor + "." + myMinor;
  }
}

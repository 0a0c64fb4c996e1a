// Stand-in for the Go plug-in's GoSdkVersion: a Go language version such as "1.21", or UNKNOWN.
package com.goide.sdk;

import org.jetbrains.annotations.NotNull;

public final class GoSdkVersion {
  public static final GoSdkVersion UNKNOWN = new GoSdkVersion("unknown");

  private final String myText;

  public GoSdkVersion(@NotNull String text) {
    myText = text;
  }

  @Override
  public String toString() {
    return myText;
  }
}

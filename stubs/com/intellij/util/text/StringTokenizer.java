// Stand-in for the host platform's StringTokenizer: java.util.StringTokenizer under the host's name.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public class StringTokenizer extends java.util.StringTokenizer {
  public StringTokenizer(@NotNull String str, @NotNull String delim, boolean returnDelims) {
    super(str, delim, returnDelims);
  }
}

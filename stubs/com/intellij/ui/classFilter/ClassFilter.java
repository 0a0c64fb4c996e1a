// Stand-in for the host's ClassFilter: a class name pattern (with a trailing * for a package) that the debugger's stepping skips.
package com.intellij.ui.classFilter;

public class ClassFilter {
  private final String myPattern;

  public ClassFilter(String pattern) {
    myPattern = pattern;
  }

  public String getPattern() {
    return myPattern;
  }
}

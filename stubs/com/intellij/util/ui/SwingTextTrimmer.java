// Stand-in for the host platform's SwingTextTrimmer: how a component cuts a text that does not fit (a client property).
package com.intellij.util.ui;

import com.intellij.openapi.util.Key;

public final class SwingTextTrimmer {
  public static final Key<SwingTextTrimmer> KEY = Key.create(SwingTextTrimmer.class.getSimpleName());
  public static final SwingTextTrimmer THREE_DOTS_AT_RIGHT = new SwingTextTrimmer();

  private SwingTextTrimmer() {
  }
}

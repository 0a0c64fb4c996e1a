// Stand-in for the host platform's WhitespaceSkippedCallback: told of each white-space or comment token the builder skips.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface WhitespaceSkippedCallback {
  void onSkip(IElementType type, int start, int end);
}

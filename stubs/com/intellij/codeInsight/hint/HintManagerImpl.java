// Stand-in for the host platform's HintManagerImpl: only the marker for actions that leave open hints alone.
package com.intellij.codeInsight.hint;

public class HintManagerImpl {
  public interface ActionToIgnore {
  }
}

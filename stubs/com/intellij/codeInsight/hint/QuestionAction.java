// Stand-in for the host platform's com.intellij.codeInsight.hint.QuestionAction (an action a hint offers).
package com.intellij.codeInsight.hint;

public interface QuestionAction {
  boolean execute();
}

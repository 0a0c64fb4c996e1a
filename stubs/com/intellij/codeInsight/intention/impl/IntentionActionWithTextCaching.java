// Stand-in for the host platform's IntentionActionWithTextCaching: an intention in the Alt+Enter list with its text read once.
package com.intellij.codeInsight.intention.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import org.jetbrains.annotations.NotNull;

public class IntentionActionWithTextCaching {
  private final IntentionAction myAction;
  private final String myText;

  public IntentionActionWithTextCaching(@NotNull IntentionAction action) {
    myAction = action;
    myText = action.getText();
  }

  public @NotNull IntentionAction getAction() {
    return myAction;
  }

  public @NotNull String getText() {
    return myText;
  }
}

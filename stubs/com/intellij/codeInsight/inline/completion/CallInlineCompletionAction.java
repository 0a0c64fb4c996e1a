// Stand-in for the host platform's CallInlineCompletionAction: asks the editor's inline completion session for a suggestion (the host's session is not rebuilt here).
package com.intellij.codeInsight.inline.completion;

import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

public class CallInlineCompletionAction extends EditorAction {
  public CallInlineCompletionAction() {
    super(new CallInlineCompletionHandler());
  }

  public static class CallInlineCompletionHandler extends EditorActionHandler {
  }
}

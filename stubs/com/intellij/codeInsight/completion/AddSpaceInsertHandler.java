// Stand-in for the host platform's AddSpaceInsertHandler: puts a space after the inserted item, unless one follows already.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public class AddSpaceInsertHandler implements InsertHandler<LookupElement> {
  public static final InsertHandler<LookupElement> INSTANCE = new AddSpaceInsertHandler();

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Document document = context.getDocument();
    int tail = context.getTailOffset();
    if (tail >= document.getTextLength() || document.getCharsSequence().charAt(tail) != ' ') {
      document.insertString(tail, " ");
    }
    context.getEditor().getCaretModel().moveToOffset(tail + 1);
  }
}

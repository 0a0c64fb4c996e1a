// Stand-in for the host platform's ParenthesesInsertHandler: puts parentheses after the inserted item, with the caret inside when it takes parameters.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public abstract class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  private final boolean mySpaceBeforeParentheses;
  private final boolean mySpaceBetweenParentheses;
  private final boolean myInsertRightParenthesis;

  protected ParenthesesInsertHandler(boolean spaceBeforeParentheses, boolean spaceBetweenParentheses, boolean insertRightParenthesis) {
    mySpaceBeforeParentheses = spaceBeforeParentheses;
    mySpaceBetweenParentheses = spaceBetweenParentheses;
    myInsertRightParenthesis = insertRightParenthesis;
  }

  public static @NotNull ParenthesesInsertHandler<LookupElement> getInstance(boolean hasParameters,
                                                                            boolean spaceBeforeParentheses,
                                                                            boolean spaceBetweenParentheses,
                                                                            boolean insertRightParenthesis,
                                                                            boolean allowParametersOnNextLine) {
    // The allowParametersOnNextLine argument is ignored here. The platform's handler uses it when
    // looking for a parenthesis that already follows the item on a later line.
    return new ParenthesesInsertHandler<>(spaceBeforeParentheses, spaceBetweenParentheses, insertRightParenthesis) {
      @Override
      protected boolean placeCaretInsideParentheses(InsertionContext context, LookupElement item) {
        return hasParameters;
      }
    };
  }

  protected abstract boolean placeCaretInsideParentheses(InsertionContext context, T item);

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull T item) {
    Document document = context.getDocument();
    int tail = context.getTailOffset();
    boolean inside = placeCaretInsideParentheses(context, item);
    String within = mySpaceBetweenParentheses && inside ? " " : "";
    String open = (mySpaceBeforeParentheses ? " " : "") + "(" + within;
    document.insertString(tail, open + (myInsertRightParenthesis ? within + ")" : ""));
    int caret = tail + open.length();
    if (!inside && myInsertRightParenthesis) caret += within.length() + 1;
    context.getEditor().getCaretModel().moveToOffset(caret);
  }
}

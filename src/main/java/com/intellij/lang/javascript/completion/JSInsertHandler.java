package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

/**
 * Completes a chosen JavaScript item: a function item marked with {@link #FORCED_COMPLETE_FUNCTION} gets its call parentheses,
 * the caret inside them when the function takes parameters, after them when it takes none; an item marked with
 * {@link #FORCED_TAIL_TYPE} gets that tail (a comma before the next argument) after it, the caret after the tail.
 */
public class JSInsertHandler implements InsertHandler<LookupElement> {
  public static final JSInsertHandler DEFAULT = new JSInsertHandler();
  public static final Key<ForcedCompleteFunctionType> FORCED_COMPLETE_FUNCTION = Key.create("js.forced.complete.function");
  public static final Key<TailType> FORCED_TAIL_TYPE = Key.create("js.forced.tail.type");

  public enum ForcedCompleteFunctionType {
    EMPTY_PARAMETERS, WITH_PARAMETERS
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    ForcedCompleteFunctionType type = item.getUserData(FORCED_COMPLETE_FUNCTION);
    int tail = context.getTailOffset();
    if (type != null) {
      context.getDocument().insertString(tail, "()");
      context.getEditor().getCaretModel().moveToOffset(type == ForcedCompleteFunctionType.EMPTY_PARAMETERS ? tail + 2 : tail + 1);
      tail += 2;
    }
    TailType tailType = item.getUserData(FORCED_TAIL_TYPE);
    if (tailType != null) tailType.processTail(context.getEditor(), tail);
  }
}

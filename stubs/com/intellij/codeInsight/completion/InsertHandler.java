// Stand-in for the host platform's InsertHandler: completes the text after a completion item was inserted.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public interface InsertHandler<T extends LookupElement> {
  void handleInsert(@org.jetbrains.annotations.NotNull InsertionContext context, @org.jetbrains.annotations.NotNull T item);
}

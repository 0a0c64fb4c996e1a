package com.intellij.httpClient.http.request.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a suffix (such as the closing "}}" of a variable) after the inserted item, unless the text
 * already continues with it, and puts the caret after the suffix.
 */
public class HttpSuffixInsertHandler implements InsertHandler<LookupElement> {
  private final String mySuffix;

  public HttpSuffixInsertHandler(@NotNull String suffix) {
    mySuffix = suffix;
  }

  @NotNull
  public String getSuffix() {
    return mySuffix;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Document document = context.getDocument();
    int offset = context.getTailOffset();
    if (!document.getText().startsWith(mySuffix, offset)) {
      document.insertString(offset, mySuffix);
    }
    context.getEditor().getCaretModel().moveToOffset(offset + mySuffix.length());
  }
}

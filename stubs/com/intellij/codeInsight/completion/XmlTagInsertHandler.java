// Stand-in for the XML support's XmlTagInsertHandler: after a tag name is chosen, writes the rest of the tag.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class XmlTagInsertHandler implements InsertHandler<LookupElement> {
  public static final XmlTagInsertHandler INSTANCE = new XmlTagInsertHandler();

  /** Closes the chosen tag after its name, with the caret between the start and end tags. */
  @Override
  public void handleInsert(@org.jetbrains.annotations.NotNull InsertionContext context, @org.jetbrains.annotations.NotNull LookupElement item) {
    int offset = context.getTailOffset();
    context.getDocument().insertString(offset, "></" + item.getLookupString() + ">");
    context.getEditor().getCaretModel().moveToOffset(offset + 1);
  }
}
